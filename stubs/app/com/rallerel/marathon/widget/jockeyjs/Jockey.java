// Stand-in for the third-party JockeyJS bridge between the app and pages that load jockey.js.
package com.rallerel.marathon.widget.jockeyjs;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public interface Jockey {
	/** Turns JavaScript on and installs the bridge's own WebViewClient. */
	void configure(WebView webView);

	/** Registers the handler for events of this type sent by the page. */
	void on(String type, JockeyHandler handler);

	/** Sends an event of this type with the payload (as JSON) to the page. */
	void send(String type, WebView webView, Object payload);

	/** The client that gets every WebViewClient call the bridge does not handle itself. */
	void setWebViewClient(WebViewClient client);
}
