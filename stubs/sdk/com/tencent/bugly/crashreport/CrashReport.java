// Stand-in for the Tencent Bugly SDK's CrashReport: no crash reporting, calls do nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
