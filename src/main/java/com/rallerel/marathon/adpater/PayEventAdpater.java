/*
 * Adapter for a list of event payment records, where each row's status text and visible sections
 * depend on string flags in the entity. Callers fill the public dataSource directly. getView
 * reuses an outer list_item container through a ViewHolder stored in the view tag, empties it, and
 * hands it to addView. addView inflates a fresh payevent_item, fills it from the entity at that
 * position, and uses is_pay, is_get and is_end to pick which of nopay, noget and finsh show and
 * what status label and color appear.
 */
package com.rallerel.marathon.adpater;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerel.marathon.entity.PayEventEntity;
import com.wisdom_china.masaike.R;

import java.util.ArrayList;
import java.util.List;

//赛事
public class PayEventAdpater extends BaseAdapter {
	private Context mContext;


	/**
	 * Filled by callers; getCount, getItem and getView all read it, so every position passed in
	 * must be below its size.
	 */
	public List<PayEventEntity> dataSource;
	public PayEventAdpater(Context context, int type) {
		super();
		this.mContext = context;

		dataSource = new ArrayList<PayEventEntity>();
	}

	public int getCount() {
		return dataSource.size();
	}

	public PayEventEntity getItem(int position) {
		return dataSource.get(position);
	}

	public long getItemId(int position) {
		// The id is simply the position, so ids are not stable when the list changes.
		return position;
	}
	/**
	 * Empties the list in place, so any outside reference to dataSource sees the same emptied
	 * list.
	 */
	public void clear(){
		if(this.dataSource.size()>0){
			this.dataSource.clear();
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Only a fresh row inflates the wrapper and stores its holder in the tag; a recycled row
		// gets the holder back from the tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.list_item, null);
			vh.viewContainer = (LinearLayout) convertView.findViewById(R.id.view_container);

			AbsListView.LayoutParams vlp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			vh.viewContainer.setLayoutParams(vlp);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// A recycled container still holds the previous row's child, so it must be emptied first
		// or rows would stack inside one cell.
		vh.viewContainer.removeAllViews();
		addView(vh.viewContainer, position);
		return convertView;
	}


	/**
	 * The holder kept in the tag uses only viewContainer; addView fills the other fields on a new
	 * instance for each call.
	 */
	private static class ViewHolder {
		LinearLayout viewContainer;

		TextView nameView;

		TextView ispayView;
		TextView feeView;
		TextView eventView;

		TextView paynumView;
		LinearLayout nopay;
		LinearLayout finsh;
		LinearLayout noget;

		TextView cancelbtn;
		TextView paybtn;
	}

	private void addView(LinearLayout viewContainer, int position) {
		View itemView = LayoutInflater.from(this.mContext).inflate(R.layout.payevent_item, null);
		ViewHolder vh = new ViewHolder();
		final PayEventEntity eventEntity = getItem(position);
		vh.nameView = (TextView) itemView.findViewById(R.id.saishi);
		vh.ispayView = (TextView) itemView.findViewById(R.id.ispay);
		vh.feeView = (TextView) itemView.findViewById(R.id.fee);
		vh.eventView = (TextView) itemView.findViewById(R.id.event);
		vh.paynumView = (TextView) itemView.findViewById(R.id.paynum);
		vh.finsh=(LinearLayout)itemView.findViewById(R.id.finsh);
		vh.nopay=(LinearLayout)itemView.findViewById(R.id.nopay);
		vh.noget=(LinearLayout)itemView.findViewById(R.id.noget);
		vh.cancelbtn=(TextView)itemView.findViewById(R.id.cancel);
		vh.paybtn=(TextView)itemView.findViewById(R.id.pay);


		vh.nameView.setText(eventEntity.competition_name);
		vh.eventView.setText(eventEntity.project_name);
		vh.feeView.setText("￥"+eventEntity.money);

		// Example: is_pay "1", is_get "1", is_end "2" hides nopay and noget, shows finsh and the
		// number, and ends with 已完成 in gray; is_get other than "0" or "1" shows 已付款 in blue.
		if("1".equals(eventEntity.is_pay)){
			vh.nopay.setVisibility(View.GONE);
			vh.finsh.setVisibility(View.GONE);
			vh.paynumView.setVisibility(View.VISIBLE);
			vh.paynumView.setText("参赛号："+eventEntity.ccode);
			if("0".equals(eventEntity.is_get)){
				vh.noget.setVisibility(View.VISIBLE);
				vh.ispayView.setText("未领取");
				vh.ispayView.setTextColor(Color.RED);

			}else if("1".equals(eventEntity.is_get)){
				vh.noget.setVisibility(View.GONE);
				vh.ispayView.setText("已领取");
				vh.ispayView.setTextColor(Color.BLUE);
				// The is_end check below always replaces this label and color: "0" gives 未参加, "1"
				// gives 未完成, anything else gives 已完成.
				vh.finsh.setVisibility(View.VISIBLE);
				if(eventEntity.is_end.equals("0")){
					vh.ispayView.setText("未参加");
					vh.ispayView.setTextColor(Color.RED);
				}else if(eventEntity.is_end.equals("1")){
					vh.ispayView.setText("未完成");
					vh.ispayView.setTextColor(Color.RED);
				}else{
					vh.ispayView.setText("已完成");
					vh.ispayView.setTextColor(Color.GRAY);
				}
			}else{
				vh.ispayView.setText("已付款");
				vh.ispayView.setTextColor(Color.BLUE);
			}
		}else if("0".equals(eventEntity.is_pay)){
			vh.nopay.setVisibility(View.VISIBLE);
			vh.finsh.setVisibility(View.GONE);
			vh.noget.setVisibility(View.GONE);

		}

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		itemView.setLayoutParams(layoutParams);
		viewContainer.addView(itemView);
	}
}
