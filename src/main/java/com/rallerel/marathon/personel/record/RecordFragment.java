/*
 * Shows the stored training records as a list, or a first-run panel when there are none. When the
 * view is created it sets up the inherited action-bar controls, fills the adapter from every
 * stored TrainInfo and wires the click handlers. Tapping the first-run panel swaps in a
 * TrainFragment; tapping a row pushes a DetailFragment keyed by the text that row shows in its
 * time field. The adapter is created once in onCreate and reused across view recreations, which is
 * why loading clears it before refilling.
 */
package com.rallerel.marathon.personel.record;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.rallerel.marathon.ActionBarFragment;
import com.rallerel.marathon.Controller;
import com.rallerel.marathon.adpater.RecordAdpater;
import com.rallerel.marathon.controller.model.TrainInfo;
import com.rallerel.marathon.entity.RecordEntity;
import com.rallerel.marathon.train.TrainFragment;
import com.wisdom_china.masaike.R;

import java.util.List;

import roboguice.inject.InjectView;

public class RecordFragment extends ActionBarFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	@InjectView(R.id.firstrun)
	public LinearLayout firstrun;
	@InjectView(R.id.list)
	public LinearLayout list;
	@InjectView(R.id.listView)
	public ListView listView;
	@Inject
	Controller controller;
	public RecordAdpater recordAdpater;

	/** 默认构造函数 */
	public RecordFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here rather than in onCreateView, so the same adapter instance and its
		// dataSource outlive view recreation.
		recordAdpater = new RecordAdpater(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_record, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleview.setText("记录");
		Drawable d = getResources().getDrawable(R.drawable.back); // 图片和对应的控件大小是一样大。
		// setBounds
																	// 很重要，否则看不到图片
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		backButton.setCompoundDrawables(d, null, null, null);
		backButton.setOnClickListener(this);
		moreBtn.setVisibility(View.VISIBLE);
		moreBtn.setText("");
		loadLocalData();
		listView.setOnItemClickListener(this);
		firstrun.setOnClickListener(this);
	}

	/**
	 * Rebuilds the adapter data from scratch, so calling it again does not duplicate rows. With no
	 * records the first-run panel shows.
	 */
	private void loadLocalData() {
		// Clearing first matters because the adapter survives view recreation; without it, each
		// return to this screen would append the same records again.
		recordAdpater.dataSource.clear();
		List<TrainInfo> trainInfos = new TrainInfo().findAll();
		Log.e("records", String.valueOf(trainInfos == null ? 0 : trainInfos.size()));
		if (!trainInfos.isEmpty()) {
			list.setVisibility(View.VISIBLE);
			firstrun.setVisibility(View.GONE);
			for (int i = 0; i < trainInfos.size(); i++) {
				// Each stored TrainInfo is wrapped one-to-one, so list positions follow the order
				// findAll returns.
				RecordEntity entity = new RecordEntity(trainInfos.get(i));
				recordAdpater.dataSource.add(entity);
				recordAdpater.uid = uid;
			}
			// The adapter is attached again on every load, because the ListView is new whenever
			// the view is recreated.
			listView.setAdapter(recordAdpater);
			recordAdpater.notifyDataSetChanged();
		} else {
			list.setVisibility(View.GONE);
			firstrun.setVisibility(View.VISIBLE);
		}
	}

	

	@Override
	public void onClick(View v) {
		
		// Views are matched by identity against the inherited action-bar buttons, so only those
		// exact instances trigger these branches.
		if (v == backButton) {
			getActivity().onBackPressed();
		} 
		else if(v==firstrun)
		{		
			TrainFragment trainFragment = new TrainFragment();
			// The replace is not added to the back stack, so Back does not bring this list back
			// through the fragment manager.
			getActivity()
					.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container, trainFragment,"trainFragment")
					.setTransitionStyle(
							FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.commit();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The detail key is read from the tapped row's displayed time text rather than from
		// position or id, so it depends on what the adapter puts in timeView.
		TextView timeView = (TextView) view.findViewById(R.id.timeView);
		String name = timeView.getText().toString();
		DetailFragment detailFragment = new DetailFragment();
		// The name is set both on the field and in the arguments Bundle; the Bundle copy is what
		// survives if the system recreates the fragment.
		detailFragment.name = name;
		Bundle args = new Bundle();
		args.putString("name", name);
		detailFragment.setArguments(args);
		controller.pushFragment(detailFragment);

	}
}
