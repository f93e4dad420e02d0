/*
 * Builds message list rows on the find_friend_item layout. getView reuses a list_item container,
 * clears it and has addView inflate a fresh item view for the position. addView clears the photo
 * and name and sets a fixed time text and a fixed message line, so the row's texts do not come
 * from the list entries.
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

import com.rallerel.marathon.entity.UserInfoEntity;
import com.rallerel.marathon.widget.CircularImage;
import com.wisdom_china.masaike.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Count and items come from the public dataSource list that callers fill.
 */
public class MessageAdpater extends Adpater {
	private Context mContext;
	public List<UserInfoEntity> dataSource;
	public MessageAdpater(Context c) {

		mContext = c;
		this.dataSource = new ArrayList<UserInfoEntity>();

	}

	public int getCount() {
		return this.dataSource.size();
	}

	public UserInfoEntity getItem(int position) {
		return this.dataSource.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void clear(){
		if(dataSource.size() > 0){
			dataSource.clear();
		}
	}

	/**
	 * The holder caches only the container; row content is rebuilt by addView on every call.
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
		// Clears the previous row's view from a recycled container so it holds one item.
		holder.viewContainer.removeAllViews();
		addView(holder.viewContainer, position);
		return convertView;

	}

	private void addView(LinearLayout viewContainer, int i) {
		// The message row reuses the friend row layout, so its fields keep the friend view names.
		View itemView = LayoutInflater.from(this.mContext).inflate(R.layout.find_friend_item, null);
		ViewHolder v = new ViewHolder();
		getItem(i);


		v.imageview = (CircularImage)itemView.findViewById(R.id.cover_user_photo);
		v.unameView = (TextView)itemView.findViewById(R.id.uname);
		v.finddisView = (TextView)itemView.findViewById(R.id.finddis);
		v.lastrunView = (TextView)itemView.findViewById(R.id.lastrun);

		// Passing null clears any image the layout shows in the photo view.
		v.imageview.setImageBitmap(null);
		v.unameView.setText("");
		// The distance slot shows a fixed time text for every row.
		v.finddisView.setText("刚刚");

		v.lastrunView.setText("小明："+"1234568789");

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		itemView.setLayoutParams(layoutParams);
		// 添加到容器中
		viewContainer.addView(itemView);


	}


	/**
	 * Only the container travels with the recycled view; the other fields are filled per row.
	 */
	private  static class ViewHolder {
		LinearLayout viewContainer;
		CircularImage imageview;
		TextView unameView;
		TextView finddisView;
		TextView lastrunView;


	}

}
