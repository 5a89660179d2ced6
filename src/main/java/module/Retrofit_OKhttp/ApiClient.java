/*
 * Keeps one shared Retrofit instance aimed at AppConstants.MAIN_URL. Each call compares MAIN_URL
 * with the base used at the last build and builds a new client when they differ.
 */
package module.Retrofit_OKhttp;

import android.os.Handler;
import android.os.Looper;

import module.common.constants.AppConstants;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/** Retrofit on AppConstants.MAIN_URL, answering on the main thread; rebuilt when MAIN_URL changes. */
public class ApiClient {
    private static Retrofit retrofit;
    private static String baseUrl;

    public static synchronized Retrofit getClient() {
        if (retrofit == null || !AppConstants.MAIN_URL.equals(baseUrl)) {
            baseUrl = AppConstants.MAIN_URL;
            // Scalars is added before Gson, and Retrofit tries converter factories in the order
            // they were added. String and primitive bodies are therefore read as plain text, and
            // other types go to Gson.
            retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                    .callbackExecutor(r -> new Handler(Looper.getMainLooper()).post(r))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
