package module.indicator;

/** Base of the objects handed to WebView.addJavascriptInterface. */
public interface WebViewJavaScriptFunction {
	void onJsFunctionCalled(String tag);
}
