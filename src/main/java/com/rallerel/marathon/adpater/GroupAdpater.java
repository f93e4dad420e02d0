/*
 * Shows groups as list rows built from the find_friend_item layout: logo, name, a fixed distance
 * text and the member count out of 100. getView reuses a list_item container, clears it and lets
 * addView inflate and fill a new item view for the position. Entries come from the public
 * dataSource list that callers fill and clear.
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

import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallerel.marathon.entity.GroupEntity;
import com.rallerel.marathon.widget.CircularImage;
import com.wisdom_china.masaike.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for groups, reusing the find_friend_item layout; uid and myLatLng are stored but not
 * read by this adapter.
 */
public class GroupAdpater extends Adpater {
	private Context mContext;
	public List<GroupEntity> dataSource;
	public LatLng myLatLng;
	public String uid;
	/**
	 * Keeps the passed uid as given.
	 */
	public GroupAdpater(Context c, String uid) {

		mContext = c;
		this.dataSource = new ArrayList<GroupEntity>();
		this.uid = uid;
	}

	public int getCount() {
		return this.dataSource.size();
	}

	public GroupEntity getItem(int position) {
		return this.dataSource.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only empties the list; the view changes once the adapter is notified.
	 */
	public void clear(){
		if(dataSource.size() > 0){
			dataSource.clear();
		}
	}

	/**
	 * The holder caches only the container; addView rebuilds the row content each time.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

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
		// A recycled container still holds the previous group's view, which must go before the new
		// one is added.
		holder.viewContainer.removeAllViews();
		addView(holder.viewContainer, position);
		return convertView;

	}


	private void addView(LinearLayout viewContainer, int i) {
		/*
		 * 加载布局
		 */
		View itemView = LayoutInflater.from(mContext).inflate(R.layout.find_friend_item, null);
		// A fresh holder per row only collects that row's views.
		ViewHolder v = new ViewHolder();
		GroupEntity groupEntity = getItem(i);
		/*
		 * 寻找控件
		 */
		v.imageview = (CircularImage)itemView.findViewById(R.id.cover_user_photo);
		v.unameView = (TextView)itemView.findViewById(R.id.uname);
		v.finddisView = (TextView)itemView.findViewById(R.id.finddis);
		v.lastrunView = (TextView)itemView.findViewById(R.id.lastrun);
		v.joinView = (TextView)itemView.findViewById(R.id.join);
		v.createView = (TextView)itemView.findViewById(R.id.create);

		/*
		 * 加载显示头像
		 */
		ImageLoader.getInstance().displayImage(groupEntity.logo, v.imageview);
		// The group name goes into the view that the friend rows use for the user name.
		v.unameView.setText(groupEntity.name);
		// The distance text is fixed for every group.
		v.finddisView.setText("0.0米");
		// Member count is shown against 100: membercount 12 gives "人数：12/100".
		v.lastrunView.setText("人数："+groupEntity.membercount+"/100");
		/*
		 * 设置跟布局显示参数
		 */
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The item fills the container in both directions.
		itemView.setLayoutParams(layoutParams);
		// 添加到容器中
		viewContainer.addView(itemView);


	}

	/**
	 * joinView and createView exist because the group rows look up the join and create views.
	 */
	private  static class ViewHolder {
		LinearLayout viewContainer;
		CircularImage imageview;
		TextView unameView;
		TextView finddisView;
		TextView lastrunView;
		TextView joinView;
		TextView createView;

	}
}
