// Stand-in for the Tencent X5 SDK's WebSettings: forwards to the system android.webkit.WebSettings.
// The AppCache setters have no effect: the system WebView no longer has an application cache (removed in API 33).
package com.tencent.smtt.sdk;

public class WebSettings {
    public static final int LOAD_NO_CACHE = android.webkit.WebSettings.LOAD_NO_CACHE;

    private final android.webkit.WebSettings s;

    WebSettings(android.webkit.WebSettings s) {
        this.s = s;
    }

    public void setJavaScriptEnabled(boolean flag) {
        s.setJavaScriptEnabled(flag);
    }

    public void setDomStorageEnabled(boolean flag) {
        s.setDomStorageEnabled(flag);
    }

    public void setAllowFileAccessFromFileURLs(boolean flag) {
        s.setAllowFileAccessFromFileURLs(flag);
    }

    public void setAllowFileAccess(boolean allow) {
        s.setAllowFileAccess(allow);
    }

    public void setDatabaseEnabled(boolean flag) {
        s.setDatabaseEnabled(flag);
    }

    public void setCacheMode(int mode) {
        s.setCacheMode(mode);
    }

    public void setMediaPlaybackRequiresUserGesture(boolean require) {
        s.setMediaPlaybackRequiresUserGesture(require);
    }

    public void setMixedContentMode(int mode) {
        s.setMixedContentMode(mode);
    }

    public void setAppCacheMaxSize(long appCacheMaxSize) {
    }

    public void setAppCachePath(String appCachePath) {
    }

    public void setAppCacheEnabled(boolean flag) {
    }
}
