/*
 * Shows the chosen event from the "event" preferences and starts sign-up. onViewCreated fills the
 * text views. onClick either goes back or looks up the event's Competition row by name, so the
 * row's id can be passed to the next screens.
 */
package com.rallerel.marathon.event;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.rallerel.marathon.ActionBarFragment;
import com.rallerel.marathon.controller.model.Competition;
import com.wisdom_china.masaike.R;

import roboguice.inject.InjectView;

/**
 * 赛事详情：显示 MainFragment 存进 "event" 的所选赛事，报名时把赛事名和 competition_id 写进
 * "eventdetail"（PaymentFragment 读取），再进入 StatementFragment。
 */
public class EventFragment extends ActionBarFragment {
	@InjectView(R.id.event_name)
	protected TextView nameView;
	@InjectView(R.id.event_time)
	protected TextView timeView;
	@InjectView(R.id.event_place)
	protected TextView placeView;
	@InjectView(R.id.event_fee)
	protected TextView feeView;
	@InjectView(R.id.baoming)
	protected Button baomingBtn;

	/** The row tapped in the event list. */
	public int position;

	private String name;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_event, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleview.setText("赛事详情");
		// Clears both the text and the icon of the action bar's right button, because this screen
		// has no extra action.
		moreBtn.setText("");
		moreBtn.setCompoundDrawables(null, null, null, null);
		baomingBtn.setOnClickListener(this);

		SharedPreferences pf = getActivity().getSharedPreferences("event", Context.MODE_PRIVATE);
		// Kept in a field because onClick looks up the Competition row by this name.
		name = pf.getString("name", "");
		nameView.setText(name);
		// A missing key shows as empty text, e.g. 报名时间：-- when neither time is stored.
		timeView.setText("报名时间：" + pf.getString("sSignTime", "") + "--" + pf.getString("eSignTime", ""));
		placeView.setText("地点：" + pf.getString("location", ""));
		feeView.setText("报名费：" + pf.getString("fee", ""));
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			getActivity().onBackPressed();
		} else if (v == baomingBtn) {
			// "event" holds no competition_id; the list saved each event as a Competition row
			// under its name.
			Competition competition = new Select().from(Competition.class).where("cmpname = ?", name).executeSingle();
			// With no matching row the id is empty, and sign-up still goes on.
			String competition_id = competition == null ? "" : String.valueOf(competition.cmpid);
			// commit writes synchronously, so the values are stored before the next screen reads
			// them.
			getActivity().getSharedPreferences("eventdetail", Context.MODE_PRIVATE).edit()
					.putString("name", name).putString("competition_id", competition_id).commit();
			controller.pushFragment(new StatementFragment());
		}
	}
}
