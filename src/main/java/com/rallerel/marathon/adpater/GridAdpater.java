/*
 * Builds grid cells that show each user's round avatar and name. getView reuses a list_item
 * container, clears it and has addView inflate a new grid_item view for the position, then loads
 * the avatar through ImageLoader and sets the name. Data comes from the public dataSource list
 * that callers fill.
 */
package com.rallerel.marathon.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallerel.marathon.entity.UserInfoEntity;
import com.rallerel.marathon.widget.CircularImage;
import com.wisdom_china.masaike.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Count and items read the public dataSource list directly.
 */
public class GridAdpater extends BaseAdapter implements ListAdapter {
	
	private Context mContext;
	public List<UserInfoEntity> dataSource;
	public LatLng myLatLng;

	public GridAdpater(Context c) {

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

	/**
	 * Only empties the list; the grid refreshes once notifyDataSetChanged is called.
	 */
	public void clear(){
		if(dataSource.size() > 0){
			dataSource.clear();
		}
	}

	/**
	 * Only the container is cached through the view tag; the cell content is rebuilt by addView on
	 * every call.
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
		// Clears the previous cell's view from a recycled container so each container holds a
		// single item.
		holder.viewContainer.removeAllViews();
		addView(holder.viewContainer, position);
		return convertView;

	}

	private void addView(LinearLayout viewContainer, int i) {
//        1,根据布局grid_item创建视图
		View itemView = LayoutInflater.from(this.mContext).inflate(R.layout.grid_item, null);
		ViewHolder v = new ViewHolder();
		UserInfoEntity userInfoEntity = getItem(i);
//     2.从布局中获取视图  
		v.imageview = (CircularImage)itemView.findViewById(R.id.cover_user_photo);
		v.unameView = (TextView)itemView.findViewById(R.id.uname);
//     3.用imgeloder加载头像和用户名
		ImageLoader.getInstance().displayImage(userInfoEntity.headsrc, v.imageview);
		
		v.unameView.setText(userInfoEntity.uname);
		
		if(userInfoEntity.latitude == 0.0 && userInfoEntity.latitude == 0.0){
		}else{
			LatLng ptCenter = new LatLng(userInfoEntity.latitude,userInfoEntity.longitude);
			DecimalFormat df   = new DecimalFormat("0.00");
		}
//		6, 给gridview中的item上加载属性
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		// The cell view fills its container in both directions.
		itemView.setLayoutParams(layoutParams);
		// 添加到容器中
		viewContainer.addView(itemView);


	}

  
	
	/**
	 * In this adapter only viewContainer, imageview and unameView are assigned.
	 */
	private  static class ViewHolder {
		LinearLayout viewContainer;
		CircularImage imageview;
		TextView unameView;
		TextView finddisView;
		TextView lastrunView;


	}
}
