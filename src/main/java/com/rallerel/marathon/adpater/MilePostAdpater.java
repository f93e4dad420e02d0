/*
 * Shows one list row per mile split with its name, elapsed time, pace and speed. getView reuses a
 * list_item container, clears it and has addView inflate a new mile_item view filled from the
 * MilePost at that position. Elapsed time is split from milliseconds into hours, minutes and
 * seconds, and pace and speed are printed with two decimals. Callers fill the public dataSource
 * list.
 */
package com.rallerel.marathon.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerel.marathon.controller.model.MilePost;
import com.wisdom_china.masaike.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Count and items read the public dataSource list directly.
 */
public class MilePostAdpater extends BaseAdapter {
	private Context mContext;
	public List<MilePost> dataSource;
	public MilePostAdpater(Context c) {
		mContext = c;
		this.dataSource = new ArrayList<MilePost>();
	}

	public int getCount() {
		return this.dataSource.size();
	}

	public MilePost getItem(int position) {
		return this.dataSource.get(position);
	} 

	public long getItemId(int position) {
		return position;
	}


	/**
	 * Only the container is cached through the view tag; addView rebuilds the row on every call.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		//导入布局并赋值给convertview
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item, null);
			holder.viewContainer = (LinearLayout) convertView
					.findViewById(R.id.view_container);
			// 注意这里 设置 每个item 的宽高
			AbsListView.LayoutParams vlp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			holder.viewContainer.setLayoutParams(vlp);
			//设置控件集到convertview
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled container still holds the previous split's view; clearing it keeps one item
		// per row.
		holder.viewContainer.removeAllViews();
		addView(holder.viewContainer, position);
		return convertView;
	}

	/**
	 * Only empties the list; the view refreshes once the adapter is notified.
	 */
	public void clear(){
		if(dataSource.size() > 0){
			dataSource.clear();
		}
	}


	private void addView(LinearLayout viewContainer, int i) {
		/*从mileitem布局中读文件得到view*/
		View itemView = LayoutInflater.from(this.mContext).inflate(R.layout.mile_item, null);
		ViewHolder v = new ViewHolder();

		/*从列表中获得对应的位置的对象*/
		MilePost milePost = this.dataSource.get(i);

		v.mileView = (TextView)itemView.findViewById(R.id.mile);
		v.mileTimeView = (TextView)itemView.findViewById(R.id.miletime);
		v.paceView = (TextView)itemView.findViewById(R.id.milepace);
		v.speedView = (TextView)itemView.findViewById(R.id.milespeed);



		v.mileView.setText(milePost.mileName);
		// usedtime is in milliseconds and fields are not zero-padded: 3725000 ms is 3725 s, shown
		// as "1:2:5".
		v.mileTimeView.setText(milePost.usedtime/1000/3600+":"+milePost.usedtime/1000%3600/60+":"+milePost.usedtime/1000%3600%60);
		// pace (min/km) and speed (km/h) with two decimals, as the other screens show them.
		DecimalFormat df = new DecimalFormat("0.00");
		// For example, a pace of 5.678 shows as "5.68" and 12.0 as "12.00".
		v.paceView.setText(df.format(milePost.pace));
		v.speedView.setText(df.format(milePost.speed));

		/*
		 * 设置跟布局显示参数
		 */
		@SuppressWarnings("deprecation")
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The item fills the container in both directions.
		itemView.setLayoutParams(params);

		/*添加到容器中*/
		viewContainer.addView(itemView);

	}

	/**
	 * addView fills the four text fields on a new instance for each row; getView stores only
	 * viewContainer.
	 */
	private  static class ViewHolder {
		LinearLayout viewContainer;
		TextView mileView;
		TextView mileTimeView;
		TextView paceView;
		TextView speedView;

	}
}
