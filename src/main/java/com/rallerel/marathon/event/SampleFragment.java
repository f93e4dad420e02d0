/*
 * Shows one web page, chosen by a tab number, inside a WebView and listens to two JavaScript
 * events from that page through Jockey. newInstance stores the layout id and tab number in the
 * arguments, and onCreate reads them back. onCreateView inflates that layout, and onViewCreated
 * configures the WebView, registers the handlers and loads the page for the tab.
 */
package com.rallerel.marathon.event;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.inject.Inject;
import com.rallerel.marathon.ActionBarFragment;
import com.rallerel.marathon.Controller;
import com.rallerel.marathon.widget.imageLoader.AsyncBitmapLoader;
import com.rallerel.marathon.widget.jockeyjs.Jockey;
import com.rallerel.marathon.widget.jockeyjs.JockeyHandler;
import com.rallerel.marathon.widget.jockeyjs.JockeyImpl;
import com.wisdom_china.masaike.R;

import java.util.Map;

public class SampleFragment extends ActionBarFragment {
	private static final String ARG_LAYOUT = "layout";
	private static final String ARG_TAG = "tagnum";
	private int layout;
	private WebView webView;
	@Inject
	Controller controller;
	private String content;
	private Jockey jockey;
	private ImageView imageView;
	private String logosrc;
	private String info;
	private AsyncBitmapLoader asyncBitmapLoader;
	public int tagnum;

	/**
	 * Both values go into the arguments bundle, so they are still there if the system recreates
	 * the fragment.
	 */
	public static SampleFragment newInstance(int layout, int tagnum) {
		SampleFragment sampleFragment = new SampleFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(ARG_LAYOUT, layout);
		bundle.putInt(ARG_TAG, tagnum);
		sampleFragment.setArguments(bundle);
		sampleFragment.tagnum = tagnum;
		return sampleFragment;
	}

	public SampleFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			layout = getArguments().getInt(ARG_LAYOUT);
			tagnum = getArguments().getInt(ARG_TAG);
		}
		// Overwrites the controller field with a new Controller bound to the current activity.
		controller = new Controller(getActivity());
		asyncBitmapLoader = new AsyncBitmapLoader();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// layout is the id passed to newInstance; it must contain R.id.image and
		// R.id.notice_detail_webView, which onViewCreated looks up.
		return inflater.inflate(layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Drawable drawable = getResources().getDrawable(R.drawable.back);
		// / 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		backButton.setCompoundDrawables(drawable, null, null, null);
		backButton.setOnClickListener(this);
		moreBtn.setText("");
		moreBtn.setCompoundDrawables(null, null, null, null);
		imageView = (ImageView) view.findViewById(R.id.image);
		webView = (WebView) view.findViewById(R.id.notice_detail_webView);
		// JavaScript must be on for the page's Jockey events to reach the handlers below. With
		// caching off, each open fetches the page again from the network.
		webView.getSettings().setJavaScriptEnabled(true);
		WebSettings mWebSettings = webView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		webView.setHapticFeedbackEnabled(false);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setVisibility(View.VISIBLE);
		// 自适应屏幕
		webView.getSettings().setLoadWithOverviewMode(true);
		// jockey is the shared default instance; it is configured against this WebView before the
		// handlers are added and before the page is loaded.
		jockey = JockeyImpl.getDefault();
		jockey.configure(webView);
		jockey.on("marathonEventSetTitle", new JockeyHandler() {
			@Override
			protected void doPerform(Map<Object, Object> payload) {
				Log.e("SampleFragment", payload.get("title") + "");
				// The page sets the title bar text, so the payload must carry a title value.
				titleview.setText(payload.get("title").toString() + "");
				Log.d("jockey", "Things are happening");
			}
		});
		
		jockey.on("huidaoshoouye", new JockeyHandler() {
			@Override
			protected void doPerform(Map<Object, Object> payload) {
				Log.e("SampleFragment", payload.get("huiqu") + "");
				// Only a huiqu value equal to that exact text sends the user back; any other value
				// is just logged.
				if(payload.get("huiqu").equals("回到首页")){
					getActivity().onBackPressed();
				}
			
				Log.d("jockey", "Things are happening");
			}
		});
		
		// Tab numbers 0 to 4 each pick their own page. 5, as sent by ServiceFragment's certificate
		// entry, and any other number fall through to the default page.
		switch (tagnum) {
		case 0:
			webView.loadUrl("http://www.race-portal.example/mrace/mobile.html");
			break;
		case 1:
			webView.loadUrl("http://www.race-portal.example/mrace/news.html");

			break;
		case 2:
			webView.loadUrl("http://www.race-portal.example/mrace/lottery.html");

			break;
		case 3:
			webView.loadUrl("http://www.race-portal.example/mrace/together.html");

			break;
		case 4:
			webView.loadUrl("http://www.race-portal.example/mrace/pics.html");
			break;
		default:
			webView.loadUrl("http://www.race-portal.example/mrace/certification.html");

			break;
		}

	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			getActivity().onBackPressed();
		}
	}

}
