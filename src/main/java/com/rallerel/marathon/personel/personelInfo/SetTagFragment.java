/*
 * Lets the user pick one tag in each of five running categories (PB, 5 km, 10 km, half and full
 * marathon) and saves the choice. onViewCreated fills the five views from the comma-separated tag
 * ids kept locally under "login"/"user_tag". Tapping a view opens a bottom wheel dialog listing
 * that category's tag names, and the chosen name is written back into the view. On confirm,
 * onClick maps each shown name back to its tag id, stores the joined list locally and sends it to
 * the server. The view texts are the only state passed between these steps, so each must hold a
 * name that TagType.findByTag recognises.
 */
package com.rallerel.marathon.personel.personelInfo;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rallerel.marathon.ActionBarFragment;
import com.rallerel.marathon.controller.model.TagType;
import com.rallerel.marathon.http.HttpResClient;
import com.rallerel.marathon.widget.wheel.WheelView;
import com.rallerel.marathon.widget.wheel.adapters.ArrayAdapter;
import com.wisdom_china.masaike.R;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import roboguice.inject.InjectView;
import roboguice.util.Strings;

/**
 * 我的标签
 * 
 */
public class SetTagFragment extends ActionBarFragment {
	@InjectView(R.id.mypd)
	private TextView pdView;
	@InjectView(R.id.fiveKm)
	private TextView fiveKmView;
	@InjectView(R.id.tenKm)
	private TextView tenKmView;
	@InjectView(R.id.half)
	private TextView halfMarathonView;
	@InjectView(R.id.full)
	private TextView fullMarathonView;

	/**
	 * These five fields are only set by the confirm branch of onClick and are not read anywhere
	 * else.
	 */
	private TagType pbTag; // 我的Pb
	private TagType fiveKmTag;
	private TagType tenKmTag;
	private TagType halfMarathonTag;
	private TagType fullMarathonTag;
	/**
	 * Holds the most recently created picker dialog; the OK and Cancel handlers dismiss whatever
	 * it refers to when they run.
	 */
	private Dialog dialog;

	private Boolean scrolling = false;

	/**
	 * Rebuilt from an empty string on every confirm press and then both stored locally and sent to
	 * the server.
	 */
	String user_tag = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.myinfo_settag, container, false);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleview.setText("我的标签");
		Drawable drawable = getResources().getDrawable(R.drawable.back);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
		// the drawable's natural size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		backButton.setCompoundDrawables(drawable, null, null, null);
		backButton.setOnClickListener(this);

		// The right-hand action bar button serves as the confirm button here, with its icon
		// removed.
		moreBtn.setText("确定");
		moreBtn.setCompoundDrawables(null, null, null, null);
		
		pdView.setOnClickListener(this);
		fiveKmView.setOnClickListener(this);
		tenKmView.setOnClickListener(this);
		halfMarathonView.setOnClickListener(this);
		fullMarathonView.setOnClickListener(this);

		// The stored user_tag is a comma-separated list of tag ids. Each id's category decides which
		// view shows the tag's name; unknown ids are skipped.
		String stored = (String) shareManager.loadObject("login", "user_tag");
		if (Strings.notEmpty(stored)) {
			String tags[] = stored.split(",");
			for (int i = 0; i < tags.length; i++){
				TagType tag = TagType.findByTagId(tags[i]);
				// Mapping a null tag to an empty type name means no branch below matches, so
				// tag.tagName is only read once tag is known to be non-null.
				String tagtype = tag == null ? "" : tag.tagTypeName;
				if(tagtype.equals("我的PB")){
					pdView.setText(tag.tagName);
				}else if(tagtype.equals("5公里")){
					fiveKmView.setText(tag.tagName);
				}else if(tagtype.equals("10公里成绩")){
					tenKmView.setText(tag.tagName);
				}else if(tagtype.equals("半马成绩")){
					halfMarathonView.setText(tag.tagName);
				}else if(tagtype.equals("全马成绩")){
					fullMarathonView.setText(tag.tagName);
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			getActivity().onBackPressed();
		} else if (v == moreBtn) {
			// Each non-empty view text is looked up by its full text through TagType.findByTag,
			// and that tag's tid is appended to a list started afresh on each press. For the later
			// fields, a comma is added only when user_tag already holds something, so empty views
			// leave no blank entries. For example, tids 3 and 7 give "3,7".
			user_tag = "";
			if(pdView.getText().toString().length()!=0){
				pbTag = TagType.findByTag(pdView.getText().toString());
				user_tag = user_tag + pbTag.tid;
			}
			if(fiveKmView.getText().toString().length()!=0){
				fiveKmTag = TagType.findByTag(fiveKmView.getText().toString());
				if(!user_tag.equals("")){
					user_tag = user_tag+","+fiveKmTag.tid;
				}else{
					user_tag = user_tag + fiveKmTag.tid;
				}
				
			}
			if(tenKmView.getText().toString().length()!=0){
				tenKmTag = TagType.findByTag(tenKmView.getText().toString());
				if(!user_tag.equals("")){
					user_tag = user_tag+","+tenKmTag.tid;
				}else{
					user_tag = user_tag + tenKmTag.tid;
				}
				
			}
			if(halfMarathonView.getText().toString().length()!=0){
				halfMarathonTag = TagType.findByTag(halfMarathonView.getText().toString());
				if(!user_tag.equals("")){
					user_tag = user_tag + "," + halfMarathonTag.tid;
				}else{
					user_tag = user_tag + halfMarathonTag.tid;
				}
				
			}
			if(fullMarathonView.getText().toString().length()!=0){
				fullMarathonTag = TagType.findByTag(fullMarathonView.getText().toString());
				if(!user_tag.equals("")){
					user_tag = user_tag+","+fullMarathonTag.tid;
				}else{
					user_tag = user_tag + fullMarathonTag.tid;
				}
			}
			// The local copy is written before the server replies, so it holds the new list
			// whatever the request's outcome.
			shareManager.storageObject(user_tag, "login", "user_tag");

			// The progress indicator shown here is closed by both the success and failure
			// callbacks in saveprofile.
			controller.showProgress("修改资料中..");
			Log.e("修改资料中",user_tag);
			saveprofile(user_tag);
		} else if (v == pdView) {
			createDialog("我的PB",pdView);
		}else if (v == fiveKmView) {
			createDialog("5公里",fiveKmView);
		}else if (v == tenKmView) {
			createDialog("10公里成绩",tenKmView);
		}else if (v == halfMarathonView) {
			createDialog("半马成绩",halfMarathonView);
		}else if (v == fullMarathonView) {
			createDialog("全马成绩",fullMarathonView);
		}

	}

	/**
	 * Builds the picker from the shared wheel layout, titles it with the category name and fills
	 * the wheel with the names of that category's tags in the order findByTagType returns them.
	 */
	private void createDialog(String tagTypename,final TextView view) {
		dialog = controller.createAppDialog(R.layout.genderwheel,
				R.style.AvatarDialog, Gravity.BOTTOM);
		final WheelView wheelView = (WheelView) dialog.findViewById(R.id.gender);
		TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
		TextView okbtn = (TextView) dialog.findViewById(R.id.ok);
		TextView titleView = (TextView) dialog.findViewById(R.id.title);
		titleView.setText(tagTypename);
		wheelView.setVisibleItems(1);
		TagType tag = new TagType();
		List<TagType> tagList = tag.findByTagType(tagTypename);
		Log.e("标签个数",String.valueOf(tagList.size()));
		// Wheel entries are plain strings, so only the names are kept; the ids are recovered later
		// from the name via findByTag.
		String[] strings = new String[tagList.size()];
		for (int i = 0;i < tagList.size();i++){
			strings[i] = tagList.get(i).tagName;
		}
		final ArrayAdapter tagAdapter = new ArrayAdapter(getActivity(), strings, 0);
		wheelView.setViewAdapter(tagAdapter);
		dialog.show();										
		okbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes the name at the wheel's current index into the tapped view, which is the
				// text the confirm branch later looks up.
				view.setText(tagAdapter.getItemText(wheelView
						.getCurrentItem()));
				dialog.dismiss();
			}
		});
		// Cancel closes the dialog and leaves the view's text as it was.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 设置标签
	 */
	private void saveprofile(String user_tag) {
		// Sends the token pair with the new comma-separated id list under "user_tags".
		RequestParams params = new RequestParams();
		params.put("oauth_token", oauth_token);
		params.put("oauth_token_secret", oauth_token_secret);
		params.put("user_tags", user_tag);
		HttpResClient.saveprofile(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					org.json.JSONObject object) {
				super.onSuccess(statusCode, headers, object);
				// The server's "status" field arrives as a string and is parsed to an int; 1 means
				// the tags were saved and the screen closes, any other value shows the server's
				// "info" text and the user stays on the screen.
				int result = Integer.parseInt(object.optString("status"));
				switch (result) {
				case 1:
					Toast.makeText(getActivity(), "标签设置成功", Toast.LENGTH_SHORT)
							.show();

					getActivity().onBackPressed();

					break;
				default:
					Toast.makeText(getActivity(), object.optString("info"),
							Toast.LENGTH_SHORT).show();
					break;
				}
				// Closing the progress here, after the switch, covers both the success and the
				// rejection cases.
				controller.closeProgress();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable e, JSONObject errorResponse) {
				// A network or HTTP failure keeps the user on the screen with a generic message.
				super.onFailure(statusCode, headers, e, errorResponse);
				// 获取数据失败
				Toast.makeText(getActivity(), "网络不给力，请检查你的网络配置",
						Toast.LENGTH_SHORT).show();
				controller.closeProgress();
			}
		});

	}

}
