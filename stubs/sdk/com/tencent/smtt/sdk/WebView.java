// Stand-in for the Tencent X5 SDK's WebView: like the X5 view, a FrameLayout holding the page view, here a system
// android.webkit.WebView to which the called methods are forwarded (X5 client callbacks bridged from the system ones).
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WebView extends FrameLayout {
    private final android.webkit.WebView web;
    private final WebSettings settings;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        web = new android.webkit.WebView(context);
        addView(web, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        settings = new WebSettings(web.getSettings());
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void loadUrl(String url) {
        web.loadUrl(url);
    }

    public void addJavascriptInterface(Object object, String name) {
        web.addJavascriptInterface(object, name);
    }

    /**
     * Only shouldOverrideUrlLoading reaches the client here; the X5 WebView also delivers its
     * other WebViewClient callbacks, such as page finished.
     */
    public void setWebViewClient(final WebViewClient client) {
        web.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }
        });
    }

    /**
     * Only progress reaches the client here; X5 also delivers other WebChromeClient callbacks,
     * such as received titles.
     */
    public void setWebChromeClient(final WebChromeClient client) {
        web.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                client.onProgressChanged(WebView.this, newProgress);
            }
        });
    }

    public void clearCache(boolean includeDiskFiles) {
        web.clearCache(includeDiskFiles);
    }

    public void clearFormData() {
        web.clearFormData();
    }

    public void clearHistory() {
        web.clearHistory();
    }

    public void clearMatches() {
        web.clearMatches();
    }

    public void clearSslPreferences() {
        web.clearSslPreferences();
    }

    public void clearView() {
        web.clearView();
    }
}
