// Stand-in for the third-party JockeyJS default implementation. The page signals an event by
// navigating to jockey://event/<id>?<url-encoded JSON {id, type, host, payload}>; the handler for the
// type gets the payload on the main thread and the page is answered with
// Jockey.triggerCallback("<id>"). send runs Jockey.trigger("<type>", <id>, <payload JSON>) in the page.
package com.rallerel.marathon.widget.jockeyjs;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JockeyImpl implements Jockey {
	private final Map<String, JockeyHandler> handlers = new HashMap<String, JockeyHandler>();
	private WebViewClient client = new WebViewClient();
	private int messageCount;

	public static Jockey getDefault() {
		return new JockeyImpl();
	}

	@Override
	public void configure(WebView webView) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new BridgeClient());
	}

	@Override
	public void on(String type, JockeyHandler handler) {
		handlers.put(type, handler);
	}

	@Override
	public void send(String type, WebView webView, Object payload) {
		webView.loadUrl("javascript:Jockey.trigger(" + JSONObject.quote(type) + ", " + messageCount++ + ", "
				+ JSONObject.wrap(payload) + ")");
	}

	@Override
	public void setWebViewClient(WebViewClient client) {
		this.client = client;
	}

	private void dispatch(final WebView view, String url) throws JSONException {
		Uri uri = Uri.parse(url);
		JSONObject message = new JSONObject(uri.getQuery());
		final String id = uri.getLastPathSegment();
		final JockeyHandler handler = handlers.get(message.optString("type"));
		JSONObject json = message.optJSONObject("payload");
		final Map<Object, Object> payload = json == null ? new HashMap<Object, Object>() : toMap(json);
		Runnable perform = new Runnable() {
			@Override
			public void run() {
				if (handler != null) {
					handler.doPerform(payload);
				}
				view.loadUrl("javascript:Jockey.triggerCallback(\"" + id + "\")");
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			perform.run();
		} else {
			new Handler(Looper.getMainLooper()).post(perform);
		}
	}

	private static Map<Object, Object> toMap(JSONObject json) throws JSONException {
		Map<Object, Object> map = new HashMap<Object, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toJava(json.get(key)));
		}
		return map;
	}

	private static Object toJava(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toJava(array.get(i)));
			}
			return list;
		}
		return value == JSONObject.NULL ? null : value;
	}

	/**
	 * Only these four calls reach the client given to setWebViewClient, and other WebViewClient
	 * calls get the platform defaults, while the library's forwarding client passes the others on
	 * too.
	 */
	private class BridgeClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!url.startsWith("jockey:")) {
				return client.shouldOverrideUrlLoading(view, url);
			}
			try {
				dispatch(view, url);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			client.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			client.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			client.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
