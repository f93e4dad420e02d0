/*
 * Shows totals over all stored training records above a three-tab pager of bar charts for day,
 * week and month. When the view is created it sets up the action bar, builds the pager and tab
 * strip, and then walks every TrainInfo. That walk sums distance, energy and run time, keeps the
 * longest distance and the lowest minSpeed, and writes the results formatted to two decimals. The
 * details button pushes a RecordFragment listing the individual records.
 */
package com.rallerel.marathon.personel.record;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.rallerel.marathon.ActionBarFragment;
import com.rallerel.marathon.Controller;
import com.rallerel.marathon.controller.model.TrainInfo;
import com.rallerel.marathon.widget.astuetz.PagerSlidingTabStrip;
import com.wisdom_china.masaike.R;

import java.text.DecimalFormat;
import java.util.List;

import roboguice.inject.InjectView;

public class SummarizeFragment extends ActionBarFragment implements
		View.OnClickListener {
	RelativeLayout linear;
	RelativeLayout pillars;
	private PagerSlidingTabStrip tabStrip;
	/**
	 * Running totals for the summary; dis, energy and runtime are reset at the start of each
	 * onViewCreated.
	 */
	private Double dis = 0.0;
	private Double energy = 0.0;
	private Double maxdis = 0.0;
	/**
	 * Total run time in seconds, summed from each record's "H:M:S" string.
	 */
	private Long runtime = 0L;
	private Long maxPace = 0L;
	/**
	 * Lowest minSpeed over all records; the first record seeds it.
	 */
	private float minSpeed = 0;
	@InjectView(R.id.count)
	private TextView countView;
	@InjectView(R.id.dis)
	private TextView disview;
	@InjectView(R.id.energy)
	private TextView energyView;
	@InjectView(R.id.firstDis)
	private TextView fristDisView;
	@InjectView(R.id.firstPace)
	private TextView firstPaceView;

	@InjectView(R.id.runtime)
	private TextView runTimeView;

	@Inject
	Controller controller;

	/** 默认构造函数 */
	public SummarizeFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_summarize, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleview.setText("记录汇总");
		backButton.setOnClickListener(this);
		moreBtn.setText("数据详情");
		moreBtn.setCompoundDrawables(null, null, null, null);
		moreBtn.setOnClickListener(this);

		ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter(getChildFragmentManager()));

		// 绑定Tabs
		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		setTabsValue();
		// Resetting here keeps a second onViewCreated on the same instance, for example when
		// coming back from the pushed RecordFragment, from adding onto the previous sums.
		dis = 0.0;
		energy = 0.0;
		runtime = 0L;

		tabStrip.setViewPager(pager);

		List<TrainInfo> trainInfos = new TrainInfo().findAll();
		if (trainInfos!= null) {
			for (int i = 0; i < trainInfos.size(); i++) {
				dis = dis + Double.valueOf(trainInfos.get(i).distance);
				energy = energy + Double.valueOf(trainInfos.get(i).energy);
				// The runtime string must hold at least three colon-separated integers, or the
				// indexing or parsing below throws; "01:02:03" gives 3600 + 120 + 3 = 3723
				// seconds.
				String[] parts = trainInfos.get(i).runtime.split(":");
				int hour = Integer.parseInt(parts[0]);
				int min = Integer.parseInt(parts[1]);
				int sec = Integer.parseInt(parts[2]);
				// The product is computed in int and then widened, so a single record's seconds
				// must fit in an int.
				long totalSec = hour * 60 * 60 + min * 60 + sec;
				runtime += totalSec;
				if (Double.valueOf(trainInfos.get(i).distance) > maxdis) {
					maxdis = (double) trainInfos.get(i).distance;
				}
				// Seeding from record 0 instead of starting at 0 lets the comparison find the true
				// minimum, since a start of 0 would never be beaten by positive speeds.
				if(i==0){
					minSpeed=trainInfos.get(i).minSpeed;
				}else
				{
					if(trainInfos.get(i).minSpeed<minSpeed){
						minSpeed=trainInfos.get(i).minSpeed;
					}
				}
			}
			DecimalFormat df = new DecimalFormat("0.00");
			countView.setText(trainInfos.size() +"");
			disview.setText(df.format(dis)+"");
			energyView.setText(df.format(energy)+"");
			fristDisView.setText(df.format(maxdis)+"");
			// The guard stops a zero or negative speed from giving Infinity or a negative pace;
			// for example, minSpeed 2.5 gives 1000 / 2.5 = 400, and 400 / 60 is shown as "6.67".
			if(minSpeed>0){
				firstPaceView.setText(df.format((1000 / minSpeed) / 60)+"");
			}
			else{
				firstPaceView.setText("0.00");
			}
			
			// Total seconds are split back into hours, minutes and seconds, each padded to two
			// digits; 3723 becomes "01:02:03", and the hours go on past a day, e.g. "26:00:00".
			runTimeView.setText(String.format("%02d:%02d:%02d", runtime / 3600, runtime % 3600 / 60,
					runtime % 60));
		}
		else
		{
			countView.setText("0");
			disview.setText("0.00");
			energyView.setText("0.00");
			fristDisView.setText("0.00");
			firstPaceView.setText("0.00");
		}
	}

	/**
	 * Tab text size converts 16sp to pixels with the inherited display metrics dm, so it scales
	 * with the user's font setting.
	 */
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabStrip.setShouldExpand(true);
		// 设置Tab的分割线是透明的
		tabStrip.setDividerColor(Color.TRANSPARENT);
		// 设置Tab底部线的高度
		tabStrip.setUnderlineHeight(3);
		// 设置Tab Indicator的高度
		tabStrip.setIndicatorHeight(6);
		// 设置Tab标题文字的大小
		tabStrip.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 设置Tab Indicator的颜色
		tabStrip.setIndicatorColorResource(R.color.avatar_font);
		// 设置选中Tab文字的颜色
		tabStrip.setSelectedTextColorResource(R.color.avatar_font);
		// 取消点击Tab时的背景色
		tabStrip.setTabBackground(0);
	}

	/**
	 * Supplies the three chart pages; each one is the same BarViewFragment layout, and the
	 * position passed in is what tells the pages apart.
	 */
	public class PagerAdapter extends FragmentPagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {

			String result = "";
			// Positions 0 and 1 are day and week; any other position, which with a count of 3
			// means only 2, is month.
			switch (position) {
			case 0:
				result = "日";
				break;
			case 1:
				result = "周";
				break;
			default:
				result = "月";
				break;
			}
			return result;
		}

		@Override
		public int getCount() {
			// Must match the three titles and pages handled in the switches above.
			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = BarViewFragment.newInstance(
						R.layout.fragment_porter_barview, position);
				break;
			case 1:
				fragment = BarViewFragment.newInstance(
						R.layout.fragment_porter_barview, position);
				break;
			default:
				fragment = BarViewFragment.newInstance(
						R.layout.fragment_porter_barview, position);
				break;
			}
			return fragment;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			getActivity().onBackPressed();
		}
		// A separate if rather than else-if; both branches compare by identity, so at most one
		// matches a given view.
		if (v == moreBtn) {
			RecordFragment recordFragment = new RecordFragment();
			controller.pushFragment(recordFragment);
		}
	}

	private void upload() {
		new TrainInfo();
	}

}
