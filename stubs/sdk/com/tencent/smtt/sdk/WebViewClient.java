// Stand-in for the Tencent X5 SDK's WebViewClient; WebView forwards the system WebViewClient callback to it.
package com.tencent.smtt.sdk;

public class WebViewClient {
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
