// Stand-in for the Tencent X5 SDK's WebChromeClient; WebView forwards the system WebChromeClient callback to it.
package com.tencent.smtt.sdk;

public class WebChromeClient {
    public void onProgressChanged(WebView view, int newProgress) {
    }
}
