/*
 * Draws a line chart of the speeds recorded for one run and shows that run's average speed.
 * newInstance stores the run title and the average-speed text in fields. onCreateView inflates the
 * layout, finds the chart and loads the points for that title before returning the view. Each
 * resume restarts the chart animation, and focusing a point shows that location's raw speed.
 */
package com.rallerel.marathon.personel.record;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallerel.marathon.ActionBarFragment;
import com.rallerel.marathon.controller.model.GPSLocation;
import com.rallerel.marathon.widget.tubiao.ValueLineChart;
import com.rallerel.marathon.widget.tubiao.communication.IOnPointFocusedListener;
import com.rallerel.marathon.widget.tubiao.models.StandardValue;
import com.rallerel.marathon.widget.tubiao.models.ValueLinePoint;
import com.rallerel.marathon.widget.tubiao.models.ValueLineSeries;
import com.wisdom_china.masaike.R;

import java.util.List;

import roboguice.inject.InjectView;

public class ValueLineChartFragment extends ActionBarFragment {
	private static final String ARG_LAYOUT = "layout";

	private int layout;
	private ValueLineChart mValueLineChart;
	private TextView noDataView;
	private List<GPSLocation> locations;
	private String title;
	private String avgspeed;
	@InjectView(R.id.speed)
	public TextView speedView;
	@InjectView(R.id.avgspeed)
	private TextView avgspeedView;

	public static ValueLineChartFragment newInstance(String title,
			String avgspeed) {
		ValueLineChartFragment fragment = new ValueLineChartFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		fragment.title = title;
		fragment.avgspeed = avgspeed;
		return fragment;
	}

	/** 默认构造函数 */
	public ValueLineChartFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The chart is found and filled here, before onViewCreated, so loadData needs only the
		// inflated view and the title set by newInstance.
		View view = inflater.inflate(R.layout.fragment_value_line_chart,
				container, false);

		mValueLineChart = (ValueLineChart) view.findViewById(R.id.linechart);
		noDataView = (TextView) view.findViewById(R.id.noData);
		loadData();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleview.setText("记录");
		Drawable d = getResources().getDrawable(R.drawable.back); // 图片和对应的控件大小是一样大。
		// setBounds 很重要，否则看不到图片
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		backButton.setCompoundDrawables(d, null, null, null);
		backButton.setOnClickListener(this);
		moreBtn.setVisibility(View.VISIBLE);
		moreBtn.setText("");
		moreBtn.setCompoundDrawables(null, null, null, null);
		avgspeedView.setText(avgspeed);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the chart animates again whenever the fragment returns to the
		// foreground.
		mValueLineChart.startAnimation();
	}

	public void restartAnimation() {
		mValueLineChart.startAnimation();
	}

	public void onReset() {
	}

	private void loadData() {
		ValueLineSeries series = new ValueLineSeries();
		series.setColor(getResources().getColor(R.color.c_line));
		// The points are fetched by the run title, so title must be set (through newInstance)
		// before the view is created.
		locations = GPSLocation.find(title);
		// With null or no locations the series stays empty, but the standard value and the series
		// are still added to the chart.
		if (locations != null && locations.size() > 0) {
			for (int i = 0; i < locations.size(); i++) {
				// Speeds are scaled by 175 / 10 for plotting; a speed of 8 plots at 8 / 10 * 175 =
				// 140.
				series.addPoint(new ValueLinePoint((float) (locations.get(i).speed / 10.0 * 175.0)));
			}
		}

		mValueLineChart.addStandardValue(new StandardValue(190));

		mValueLineChart.addSeries(series);
		mValueLineChart.setIndicatorShadowColor(getResources().getColor(R.color.avatar_font));
		mValueLineChart.setOnPointFocusedListener(new IOnPointFocusedListener() {
			@Override
			public void onPointFocused(int _PointPos) {
				// The focused position indexes straight into locations, which matches because
				// points were added one per location in the same order; the label shows the
				// unscaled speed.
				speedView.setText(locations.get(_PointPos).speed + "公里/小时");
				Log.e("pointFocused","Pos: " + _PointPos);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			getActivity().onBackPressed();
		}
	}
}
