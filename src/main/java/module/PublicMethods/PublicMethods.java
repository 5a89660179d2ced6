package module.PublicMethods;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class PublicMethods {
	private static long lastClickTime;

	/** Shows a short toast; safe to call from any thread. */
	public static void showToast(final Context context, final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** True when called again within 500 ms of the last accepted click. */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static void Log(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}
}
