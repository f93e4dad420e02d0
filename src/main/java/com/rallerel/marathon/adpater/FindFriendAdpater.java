/*
 * Shows nearby users as list rows: avatar, name with a gender icon, distance from the viewer and
 * the user's last run. getView reuses a list_item container, empties it and has addView inflate
 * and fill a new find_friend_item view for the position. Distance is measured with the Baidu
 * DistanceUtil from each user's coordinates to myLatLng, so that field must hold the viewer's
 * position before rows with coordinates are drawn.
 */
package com.rallerel.marathon.adpater;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallerel.marathon.entity.UserInfoEntity;
import com.rallerel.marathon.widget.CircularImage;
import com.wisdom_china.masaike.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows come from the public dataSource list, which callers fill directly.
 */
public class FindFriendAdpater extends Adpater {
	private Context mContext;
	public List<UserInfoEntity> dataSource;
	/**
	 * Reference point for every distance shown; rows whose user is at 0.0, 0.0 do not read it.
	 */
	public LatLng myLatLng;
	public FindFriendAdpater(Context c) {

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
	 * The holder keeps only the container; row content is rebuilt by addView on each call.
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
		// Removes the previous row's item view from a recycled container before the new one is
		// added.
		holder.viewContainer.removeAllViews();
		addView(holder.viewContainer, position);
		return convertView;

	}

	private void addView(LinearLayout viewContainer, int i) {
		View itemView = LayoutInflater.from(mContext).inflate(R.layout.find_friend_item, null);
		ViewHolder v = new ViewHolder();
		UserInfoEntity userInfoEntity = getItem(i);
		v.imageview = (CircularImage)itemView.findViewById(R.id.cover_user_photo);
		v.unameView = (TextView)itemView.findViewById(R.id.uname);
		v.finddisView = (TextView)itemView.findViewById(R.id.finddis);
		v.lastrunView = (TextView)itemView.findViewById(R.id.lastrun);

		// The avatar loads asynchronously from headsrc into the circular image view.
		ImageLoader.getInstance().displayImage(userInfoEntity.headsrc, v.imageview);
		// Only "男" and "女" get an icon; any other non-empty value yields a null drawable, which
		// clears the left drawable.
		if(!userInfoEntity.sex.equals("")){
			Drawable drawable = null;
			if(userInfoEntity.sex.equals("男")){
				drawable = this.mContext.getResources().getDrawable(R.drawable.man_bg);
			}else if(userInfoEntity.sex.equals("女")){
				drawable = this.mContext.getResources().getDrawable(R.drawable.woman_bg);
			}	
			if(drawable != null){
				// setCompoundDrawables draws with the drawable's own bounds, so they are set to
				// its minimum size first or the icon would not show.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
			}
			v.unameView.setCompoundDrawables(drawable, null, null, null); 
		}
		v.unameView.setText(userInfoEntity.uname);

		// Only a user at 0.0, 0.0 (no position) shows zero distance.
		if(userInfoEntity.latitude == 0.0 && userInfoEntity.longitude == 0.0){
			v.finddisView.setText("距离：0.0米");
		}else{
			LatLng ptCenter = new LatLng(userInfoEntity.latitude,userInfoEntity.longitude);
			DecimalFormat df   = new DecimalFormat("0.00");
			// The distance is formatted to two decimals and labelled in metres: 1234.5678 shows as
			// "距离：1234.57米".
			v.finddisView.setText("距离："+df.format(DistanceUtil.getDistance(ptCenter, this.myLatLng))+"米");
		}
		// If either last time or last pace is null, the row says there is no running data instead
		// of joining the values.
		if(userInfoEntity.lasttime == null|| userInfoEntity.lastpace==null){
			v.lastrunView.setText("尚无跑步信息");
		}else{
			v.lastrunView.setText("最后一次跑步"+"    "+userInfoEntity.lastdis+"公里/"+"    "+userInfoEntity.lasttime+"    "+"/"+"    "+userInfoEntity.lastpace+"分钟/"+"公里");
		}
		// The item fills the container in both directions.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		itemView.setLayoutParams(layoutParams);
		// 添加到容器中
		viewContainer.addView(itemView);


	}


	private  static class ViewHolder {
		LinearLayout viewContainer;
		CircularImage imageview;
		TextView unameView;
		TextView finddisView;
		TextView lastrunView;


	}
}
