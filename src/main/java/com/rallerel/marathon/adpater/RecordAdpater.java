/*
 * Adapter for run records grouped by month, where each row shows one record and may show a month
 * header with that month's totals. getView reuses an outer list_item container through a tagged
 * ViewHolder, empties it and calls addView. addView inflates record_item and fills the record
 * fields. It also asks SummarizedVO.find for the summary that starts at midnight on the first of
 * the record's month, for the current uid. The header shows on the first row and wherever the
 * month differs from the previous row, so records of one month must sit next to each other.
 */
package com.rallerel.marathon.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerel.marathon.controller.model.SummarizedVO;
import com.rallerel.marathon.entity.RecordEntity;
import com.wisdom_china.masaike.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecordAdpater extends Adpater{
	private Context mContext;

	/**
	 * Filled by callers; every read below indexes it by position.
	 */
	public List<RecordEntity> dataSource;

	public RecordAdpater(Context context) {
		super();
		this.mContext = context;
		dataSource = new ArrayList<RecordEntity>();
	}

	@Override
	public int getCount() {
		return dataSource.size();
	}

	@Override
	public RecordEntity getItem(int position) {
		return dataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void clear() {
		if (this.dataSource.size() > 0) {
			this.dataSource.clear();
		}
	}
	/**
	 * Passed to SummarizedVO.find for every row drawn, so it should be set before the list is
	 * shown.
	 */
	public String uid;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(this.mContext).inflate(
			R.layout.list_item, null);
			vh.viewContainer = (LinearLayout) convertView
			.findViewById(R.id.view_container);

			AbsListView.LayoutParams vlp = new AbsListView.LayoutParams(
			AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			vh.viewContainer.setLayoutParams(vlp);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Clears the recycled container's old row so only this position's view is inside.
		vh.viewContainer.removeAllViews();
		addView(vh.viewContainer, position);
		return convertView;
	}

	private static class ViewHolder {
		LinearLayout viewContainer;
		LinearLayout titleLayout;
		TextView timeView;
		TextView disView;
		TextView monthView;
		TextView totalView;
		TextView paceView;

		TextView runtimeView;
	}

	private void addView(LinearLayout viewContainer, int position) {
		View itemView = LayoutInflater.from(this.mContext).inflate(
		R.layout.record_item, null);
		ViewHolder vh = new ViewHolder();
		RecordEntity recordEntity = getItem(position);
		vh.titleLayout = (LinearLayout) itemView.findViewById(R.id.listTitle);
		vh.monthView = (TextView) itemView.findViewById(R.id.month_name);
		vh.totalView = (TextView) itemView.findViewById(R.id.month_dis);
		vh.paceView = (TextView) itemView.findViewById(R.id.month_pace);

		
		vh.disView = (TextView) itemView.findViewById(R.id.disView);

		vh.timeView = (TextView) itemView.findViewById(R.id.timeView);

		vh.runtimeView = (TextView) itemView.findViewById(R.id.runtimeView);
		vh.runtimeView.setText(recordEntity.runtime);
		// Two decimals, e.g. a distance of 12.3456 prints as "12.35".
		DecimalFormat df = new DecimalFormat("0.00");
		// The record distance is shown as its raw string form, unlike the formatted monthly total.
		vh.disView.setText(recordEntity.distance + "");

		vh.timeView.setText(recordEntity.recordname);

		// Date.getMonth is zero-based, so January gives 0 and shows as "1月".
		vh.monthView.setText((recordEntity.date.getMonth()+1) + "月");
		// first day of the record's month
		Calendar ts = Calendar.getInstance();
		ts.setTime(this.dataSource.get(position).date);
		ts.set(Calendar.HOUR_OF_DAY, 0);
		ts.set(Calendar.SECOND, 0);
		ts.set(Calendar.MINUTE, 0);
		ts.set(Calendar.MILLISECOND, 0);
		ts.set(Calendar.DAY_OF_MONTH, 1);
		// The lookup runs for every row, including rows whose header is hidden. Example: a record
		// on the 15th at 18:30 is looked up at 00:00:00.000 on the 1st of that month, in local
		// time.
		SummarizedVO summarizedVO = SummarizedVO.find("3",ts.getTime()
				.getTime(),uid);
		vh.totalView.setText(df.format(summarizedVO.distance) + "公里"); // 总计
		// avgSpeed is in m/s, parsed from its string form, so a non-numeric value throws
		// NumberFormatException; ×3.6 shows it in km/h.
		vh.paceView.setText(df.format(Double.valueOf(summarizedVO.avgSpeed) * 3.6) + "公里"+"/小时"); // 平均配速

		// Example: rows dated March 3, March 20 and April 1 show headers on rows 0 and 2 only;
		// only the month number is compared, not the year.
		if (position == 0) {
			vh.titleLayout.setVisibility(View.VISIBLE);
		} else if (position < this.getCount()) {
			if (this.dataSource.get(position).date.getMonth() != this.dataSource
					.get(position - 1).date.getMonth()) {
				vh.titleLayout.setVisibility(View.VISIBLE);
			} else {
				vh.titleLayout.setVisibility(View.GONE);
			}
		} else {
			vh.titleLayout.setVisibility(View.GONE);
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
		RelativeLayout.LayoutParams.MATCH_PARENT,
		RelativeLayout.LayoutParams.MATCH_PARENT);
		itemView.setLayoutParams(layoutParams);
		viewContainer.addView(itemView);
	}
}
