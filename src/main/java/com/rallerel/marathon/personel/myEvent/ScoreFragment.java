/*
 * Shows the event score screen: it inflates the score layout, sets the action bar title and sends
 * back-button clicks to the host activity's back handling.
 */
package com.rallerel.marathon.personel.myEvent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.inject.Inject;
import com.rallerel.marathon.ActionBarFragment;
import com.rallerel.marathon.Controller;
import com.rallerel.marathon.widget.astuetz.PagerSlidingTabStrip;
import com.wisdom_china.masaike.R;

/**
 * 成绩
 */
public class ScoreFragment extends ActionBarFragment{
	@Inject Controller controller; // 控制中心

	private PagerSlidingTabStrip tabStrip;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_myscore, container, false);
	}
	
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleview.setText("赛事成绩");
		// Registering the fragment itself as listener is what routes back-button clicks into
		// onClick below.
		backButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button is handled; any other view passed here is ignored.
		if(v==backButton){
			getActivity().onBackPressed();
		}
	}
}
