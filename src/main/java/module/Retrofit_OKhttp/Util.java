package module.Retrofit_OKhttp;

import android.content.Context;

import com.zalribex.R;

import java.io.IOException;

public class Util {

    /** A message for a failed Retrofit call: no connection, or a server/data error. */
    public static String getErrorMsg(Throwable t, Context context) {
        if (t instanceof IOException) {
            return context.getString(R.string.Please_check);
        }
        return context.getString(R.string.Network_anomalies);
    }
}
