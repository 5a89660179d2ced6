/*
 * Answers connectivity questions from the ConnectivityManager's active network: whether any
 * network is connected, and whether that connected network is Wi-Fi.
 */
package module.common.constants;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {

	private static NetworkInfo active(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager yields null, which both checks treat as no connection.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean hasInternet(Context context) {
		NetworkInfo info = active(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiOpen(Context context) {
		NetworkInfo info = active(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
