/*
 * Builds the event-services menu. Each of its six text entries pushes a SampleFragment with the
 * same layout and its own tab number from 0 to 5, and SampleFragment decides from that number
 * which web page to load. The left title button carries the menu icon and opens the side menu, as
 * in the event list screen. The entries are bound with @InjectView, and their click listeners are
 * set in onViewCreated.
 */
package com.rallerel.marathon.event;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.rallerel.marathon.ActionBarFragment;
import com.rallerel.marathon.MainActivity;
import com.rallerel.marathon.widget.jockeyjs.Jockey;
import com.rallerel.marathon.widget.residemenu.ResideMenu;
import com.wisdom_china.masaike.R;

import roboguice.inject.InjectView;

public class ServiceFragment extends ActionBarFragment {
	/**
	 * These menu entries are bound by RoboGuice; each is wired to this fragment's onClick in
	 * onViewCreated.
	 */
	@InjectView(R.id.attestation)
	private TextView attestation;

	@InjectView(R.id.dynamic)
	private TextView dynamic;

	@InjectView(R.id.luck)
	private TextView luck;

	@InjectView(R.id.together)
	private TextView together;

	@InjectView(R.id.photo)
	private TextView photo;

	@InjectView(R.id.certificate)
	private TextView certificate;

	private WebView webView;

	private Jockey jockey;

	public ServiceFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_service, container, false);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleview.setText("赛事服务");
		Drawable drawable = getResources().getDrawable(R.drawable.mule);
		// / 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		backButton.setCompoundDrawables(drawable, null, null, null);
		backButton.setOnClickListener(this);
		// The right title button is emptied of both text and icon.
		moreBtn.setText("");
		moreBtn.setCompoundDrawables(null, null, null, null);

		attestation.setOnClickListener(this);
		dynamic.setOnClickListener(this);
		luck.setOnClickListener(this);
		together.setOnClickListener(this);
		photo.setOnClickListener(this);
		certificate.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Each entry maps to a fixed tab number; for example, dynamic gives 1. A new entry needs a
		// matching case in SampleFragment's switch, or it gets the default page.
		if (v == backButton) {
			MainActivity.resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
		} else if (v == moreBtn) {

		} else if (v == attestation) {
			controller.pushFragment(SampleFragment.newInstance(R.layout.fragment_porter_sample, 0));

		} else if (v == dynamic) {
			controller.pushFragment(SampleFragment.newInstance(R.layout.fragment_porter_sample, 1));

		} else if (v == luck) {
			controller.pushFragment(SampleFragment.newInstance(R.layout.fragment_porter_sample, 2));

		} else if (v == together) {
			controller.pushFragment(SampleFragment.newInstance(R.layout.fragment_porter_sample, 3));

		} else if (v == photo) {
			controller.pushFragment(SampleFragment.newInstance(R.layout.fragment_porter_sample, 4));

		} else if (v == certificate) {
			controller.pushFragment(SampleFragment.newInstance(R.layout.fragment_porter_sample, 5));

		}

	}

}
