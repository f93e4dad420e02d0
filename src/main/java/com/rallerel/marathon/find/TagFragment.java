/*
 * Shows a list of other runners in one of two modes, chosen by position before the view is built:
 * people who share the user's tag, searchable by tag type and sex through a filter dialog, or the
 * week's top trainers. Both loads fill the static adpater1 from a JSON reply, replace each
 * person's stored UserInfo record, index the entries by uid and then call getLastTrain with the
 * collected uids. getLastTrain adds each person's last-run figures to those same entries, saves
 * them again and refreshes the list. Tapping a row opens that person's detail screen with the
 * stored location.
 */
package com.rallerel.marathon.find;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rallerel.marathon.ActionBarFragment;
import com.rallerel.marathon.adpater.FindFriendAdpater;
import com.rallerel.marathon.controller.model.TagType;
import com.rallerel.marathon.controller.model.UserInfo;
import com.rallerel.marathon.entity.UserInfoEntity;
import com.rallerel.marathon.http.HttpResClient;
import com.rallerel.marathon.widget.CommonViewGroup;
import com.rallerel.marathon.widget.astuetz.PagerSlidingTabStrip;
import com.wisdom_china.masaike.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the back and filter buttons, the option chips built into the filter dialog, and list row
 * taps; controller, shareManager, the OAuth tokens, limit, page and the action bar views are used
 * here but declared outside this class.
 */
public class TagFragment extends ActionBarFragment implements
		OnClickListener, OnCheckedChangeListener, OnItemClickListener {
	private PagerSlidingTabStrip tabStrip;
	private ViewPager pager;
	public FindFriendAdpater adpater2, adpater3;
	private LayoutInflater inflater;
	private View view1, view2;
	/**
	 * Screen mode read in onViewCreated: 0 for the similar-tag search, 1 for the week's top
	 * trainers; set through setPosition before the view is created.
	 */
	public int position;
	private CommonViewGroup vg1, vg2;
	private UserInfo userInfo;
	public ListView friend_list;// 相似标签的人

	private List<String> uids; // 群组的uid
	private String tagTypeId;
	/**
	 * Static, so every instance and the pager's pages share one list; onCreate replaces it each
	 * time a fragment is created.
	 */
	public static FindFriendAdpater adpater1;
	/**
	 * Index of the chosen tag-type chip in the dialog; 0 means "全部".
	 */
	private int currentId = 0;
	private Dialog dialog;
	private List<View> viewList = new ArrayList<View>();
	/**
	 * Maps uid to entity for every person loaded, so getLastTrain can find the entry shown in the
	 * list and add its last-run data.
	 */
	private Map<String, UserInfoEntity> userInfoEntities = new HashMap<String, UserInfoEntity>();
	/**
	 * Index of the chosen sex chip, sent unchanged to the search: 0 is 全部, 1 is 男 and 2 is 女.
	 */
	private int sex = 0;
	/**
	 * Comma-joined uids collected by the loads, for example "12,34"; passed to getLastTrain.
	 */
	private String uidStr = ""; 

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adpater1 = new FindFriendAdpater(getActivity());

		inflater = getLayoutInflater(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.find_tag, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// setCompoundDrawables needs bounds set first, so the icon is sized to its own minimum
		// width and height.
		Drawable drawable = getResources().getDrawable(R.drawable.back);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		backButton.setCompoundDrawables(drawable, null, null, null);
		backButton.setOnClickListener(this);

		// The right action button becomes the filter entry; onClick opens createDialog when it is
		// pressed.
		moreBtn.setText("过滤");
		moreBtn.setCompoundDrawables(null, null, null, null);


		friend_list = (ListView) view.findViewById(R.id.friend_list);
		
		// Any other position leaves the list empty and only wires the row listener.
		switch (position) {
		case 0:
			titleview.setText("标签相似的人");
			if (adpater1 != null) {
				adpater1.dataSource.clear();
			}
			// The stored tags are comma-separated and only the first id is searched; for example,
			// "3,7" searches tag 3 with sex 0, meaning all.
			String tags = (String) shareManager.loadObject("login", "user_tag");
			Log.e("user_tag", tags);
			String[] tagId = tags.split(",");
			if(tagId.length>0){
				searchByTag(tagId[0], sex, limit, page);
			}
			break;
		case 1:
			titleview.setText("训练狂人");
			// This mode has no filter, so the button is blanked and made unclickable.
			moreBtn.setText("");
			moreBtn.setClickable(false);
			if (adpater1 != null) {
				adpater1.dataSource.clear();
			}

			getTopTrainOfWeek();

			break;
		}

		friend_list.setOnItemClickListener(this);
	}

	/**
	 * Styles the tab strip; the text size is 16sp converted to pixels with the display metrics dm.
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
	 * Serves three pages, each a SampleFragment on find_tag_sample with one adapter: page 0 gets
	 * adpater1, page 1 adpater2 and any other page adpater3.
	 */
	public class PagerAdapter extends FragmentPagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Position 2, and any position past 1, falls back to "官方推荐".
			String result = "官方推荐";
			switch (position) {
			case 0:
				result = "标签相似的人";

				break;
			case 1:
				result = "训练狂人";

				break;
			}
			return result;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = SampleFragment.newInstance(
						R.layout.find_tag_sample, position, adpater1);
				break;
			case 1:
				fragment = SampleFragment.newInstance(
						R.layout.find_tag_sample, position, adpater2);
				break;
			default:
				fragment = SampleFragment.newInstance(
						R.layout.find_tag_sample, position, adpater3);
				break;
			}
			return fragment;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The row position indexes adpater1.dataSource directly, so the list must be bound to
		// adpater1, which both loads do; the detail screen also gets the location last written to
		// myLatLng.
		FindDetailFragment findDetailFragment = FindDetailFragment.newInstance(
				adpater1.dataSource.get(position),
				adpater1.myLatLng);

		controller.pushFragment(findDetailFragment);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {

		super.onDetach();
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		// Views other than the two buttons are chips from getTextView, whose tag is set to 0 or 1
		// by addChildView and addChildView1; unboxing the tag relies on one being set.
		if (v == backButton) {
			getActivity().onBackPressed();
		} else if (v == moreBtn) {
			createDialog();
		} else {
			int id = v.getId();
			Integer tag = (Integer) v.getTag();

			// The tag says which group was clicked: 0 is the tag-type group (vg2) and 1 is the sex
			// group (vg1). View ids are child indexes, so id == i picks the clicked child.
			// currentId is the chosen tag child and sex the chosen sex child.
			if (tag == 0) {
				// Clicking the chip that is already chosen changes nothing.
				if (currentId != id) {
					for (int i = 0; i < vg2.getChildCount(); i++) {
						if (id == i) {
							vg2.getChildAt(i).setSelected(true);
							currentId = id;
							
							if(i==0){
								tagTypeId="0";
							}else{
								// Child 0 is "全部" (tagTypeId "0") and child i is tagTypes[i-1].
								tagTypeId = tagTypes.get(i-1).tid;
							}
						} else {
							vg2.getChildAt(i).setSelected(false);
						}
					}
				}
			} else if (tag == 1) {
				// sex holds the chosen child index, so clicking the chosen sex chip again changes
				// nothing.
				if (sex != id) {
					for (int i = 0; i < vg1.getChildCount(); i++) {
						if (id == i) {
							vg1.getChildAt(i).setSelected(true);
							sex = i;
						} else {
							vg1.getChildAt(i).setSelected(false);
						}
					}
				}
			}

		}
	}

	/**
	 * Each call builds a new dialog and fills its groups again, "全部" chosen in both. The current
	 * list is cleared as soon as the dialog opens, even if it is later dismissed without submitting.
	 */
	private void createDialog() {
		// Filter state goes back to "全部" so it matches the freshly built chips, which start with
		// child 0 selected.
		tagTypeId = "0";
		sex = 0;
		currentId = 0;
		dialog = controller.createAppDialog(R.layout.tag_options,
				R.style.AlertDialogAnimation, Gravity.CENTER);
		vg1 = (CommonViewGroup) dialog.findViewById(R.id.vg1);
		vg2 = (CommonViewGroup) dialog.findViewById(R.id.vg2);
		// vg2 receives the tag types and vg1 the sex options.
		addChildView(vg2);
		addChildView1(vg1);
		dialog.show();
		// searchByTag also clears the list, so this clear only matters when the dialog is closed
		// without pressing submit; the list is told at once.
		adpater1.dataSource.clear();
		adpater1.notifyDataSetChanged();
		Button submit = (Button) dialog.findViewById(R.id.submit);
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the dialog's current choices; for example, the second tag type and 女 give
				// tagTypes[1].tid with sex 2.
				searchByTag(tagTypeId, sex, limit, page);
				// Dismissed right after the request starts; the reply fills the list later.
				dialog.dismiss();
			}
		});
	}

	/**
	 * The view id is the chip's child index, which onClick compares to find the clicked chip; the
	 * fragment is every chip's click listener.
	 */
	private TextView getTextView(int i) {
		TextView textView = new TextView(getActivity());
		textView.setId(i);
		textView.setOnClickListener(this);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		textView.setPadding(20, 5, 20, 5);
		textView.setTextColor(getResources().getColor(R.color.radio_text_color));
		textView.setBackgroundResource(R.drawable.radio_text_bg);
		return textView;
	}

	List<TagType> tagTypes;

	public void addChildView(CommonViewGroup vg) {

		// Reloaded on each dialog so newly stored tag types appear; if findAll gives null the
		// group gets no chips at all, not even "全部".
		tagTypes = TagType.findAll();

		if (vg == null || tagTypes == null) {
			return;
		}

		// Child 0 is "全部", as in addChildView1; child i is tagTypes[i - 1].
		for (int i = 0; i < tagTypes.size() + 1; i++) {
			TextView textView = getTextView(i);
			textView.setTag(0);
			if (i == 0) {
				textView.setText("全部");
				textView.setSelected(true);
			} else {
				textView.setText(tagTypes.get(i - 1).tagName);
			}
			vg.addView(textView);
		}

	}

	public void addChildView1(CommonViewGroup vg) {
		String[] str = new String[] { "男", "女" };
		if (vg == null) {
			return;
		}

		// Builds three chips: index 0 "全部", 1 "男" and 2 "女"; the index becomes sex in onClick.
		for (int i = 0; i < str.length + 1; i++) {
			TextView textView = getTextView(i);
			textView.setTag(1);
			if (i == 0) {
				textView.setText("全部");
				textView.setSelected(true);
			} else {
				textView.setText(str[i - 1]);
			}

			vg.addView(textView);
		}

	}

	/**
	 * Clears the list first so old rows are not shown while loading, then shows progress until a
	 * reply or failure arrives.
	 */
	public void searchByTag(String tagid, int sex, int limit, int page) {
		adpater1.dataSource.clear();
		adpater1.notifyDataSetChanged();
		controller.showProgress("加载数据中");
		HttpResClient.searchByTag(oauth_token, oauth_token_secret, tagid, sex,
				limit, page, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.e("--附近的人信息-->>", response.toString());
						// Status 1 means success; any other value shows the server's info text.
						int result = Integer.parseInt(response
								.optString("status"));
						switch (result) {
						case 1:
							JSONArray jsonArray = response.optJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray
										.optJSONObject(i);
								UserInfoEntity userInfoEntity = new UserInfoEntity();
								userInfoEntity.oauth_token = oauth_token;
								userInfoEntity.oauth_token_secret = oauth_token_secret;
								userInfoEntity.parseJson(jsonObject);
								
								// Any stored record for this uid is deleted and replaced with one
								// built from the fresh entity, so the store keeps one record per
								// uid.
								userInfo = UserInfo.findPerson(userInfoEntity.uid);
								
								if (userInfo != null) {
									userInfo.delete();
								}
								userInfo = new UserInfo(userInfoEntity);
								userInfo.save();
								adpater1.dataSource.add(userInfoEntity);
								
								// Reread from the stored login latitude and longitude for each
								// row; the value is the same for all rows and is what the detail
								// screen receives.
								adpater1.myLatLng = new LatLng(Double.valueOf(shareManager.loadObject("login", "latitude").toString()), Double.valueOf(shareManager.loadObject("login", "longitude").toString()));
								
								userInfoEntities.put(userInfoEntity.uid, userInfoEntity);
								// The first uid is added bare and later ones after a comma; for
								// example, 12 then 34 gives "12,34".
								if (uidStr.equals("")) {
									uidStr = uidStr + userInfoEntity.uid;
								} else {
									uidStr = uidStr + "," + userInfoEntity.uid;
								}
							}
							Log.e("uidStr", uidStr);
							// Bound only after all rows are added; getLastTrain then fills in
							// last-run data and refreshes the list.
							friend_list.setAdapter(adpater1);
							getLastTrain(uidStr);
							if (jsonArray.length() == 0) {
								Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
							}
							break;
						default:
							Toast.makeText(getActivity(),
									response.optString("info"),
									Toast.LENGTH_SHORT).show();
							break;
						}
						controller.closeProgress();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// A failure only shows a message and closes progress; the list stays
						// cleared.
						Toast.makeText(getActivity(), "网络不给力，请检查你的网络配置",
								Toast.LENGTH_SHORT).show();
						controller.closeProgress();
					}

				});
	}

	/**
	 * 获取本周跑步次数最高的人
	 */
	public void getTopTrainOfWeek() {

		// Unlike searchByTag this does not clear the list itself, since onViewCreated clears it
		// first; the tokens go as request params.
		controller.showProgress("加载数据中");
		RequestParams params = new RequestParams();
		params.put("oauth_token", oauth_token);
		params.put("oauth_token_secret", oauth_token_secret);
		HttpResClient.getTopTrainOfWeek(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("--训练狂人-->>", response.toString());

				// Same per-row handling as searchByTag, without the empty-result toast.
				int result = Integer.parseInt(response.optString("status"));
				switch (result) {
				case 1:
					JSONArray jsonArray = response.optJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.optJSONObject(i);
						UserInfoEntity userInfoEntity = new UserInfoEntity();
						userInfoEntity.oauth_token = oauth_token;
						userInfoEntity.oauth_token_secret = oauth_token_secret;
						userInfoEntity.parseJson(jsonObject);
						
						userInfo = UserInfo.findPerson(userInfoEntity.uid);
						if (userInfo != null) {
							userInfo.delete();
						}
						userInfo = new UserInfo(userInfoEntity);
						userInfo.save();
						
						adpater1.dataSource.add(userInfoEntity);
						
						adpater1.myLatLng = new LatLng(Double.valueOf(shareManager.loadObject("login", "latitude").toString()), Double.valueOf(shareManager.loadObject("login", "longitude").toString()));
						
						userInfoEntities.put(userInfoEntity.uid, userInfoEntity);
						if (uidStr.equals("")) {
							uidStr = uidStr + userInfoEntity.uid;
						} else {
							uidStr = uidStr + "," + userInfoEntity.uid;
						}
					}
					Log.e("uidStr", uidStr);
					friend_list.setAdapter(adpater1);
					getLastTrain(uidStr);
					break;
				default:
					Toast.makeText(getActivity(), response.optString("info"),
							Toast.LENGTH_SHORT).show();
					break;
				}
				controller.closeProgress();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(getActivity(), "网络不给力，请检查你的网络配置",
						Toast.LENGTH_SHORT).show();
				controller.closeProgress();
			}
		});
	}

	// 获取最后一次训练的信息
	private void getLastTrain(String uidStr) {
		// Each uid in the reply must already be a key in userInfoEntities, put there by
		// searchByTag or getTopTrainOfWeek, since every field is written through that map.
		HttpResClient.getLastTrain(oauth_token, oauth_token_secret, uidStr,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.e("--最后一次训练的信息-->>",response.toString());
						int result = Integer.parseInt(response
								.optString("status"));
						switch (result) {
						case 1:
							JSONArray jsonArray = response.optJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray
										.optJSONObject(i);
								String uid = jsonObject.optString("uid");

								// df rounds to two places using the device locale: calories
								// 312.456 give "312.46", pace 330 divided by 60 gives "5.50", and
								// avg_speed 2.5 times 3.6 gives "9.00".
								DecimalFormat df = new DecimalFormat("0.00");

								// 下面时添加到联系人列表中个各个元素的值
								// 总距离
								String totalDistance = String.format(Locale.US, "%.2f",
										jsonObject.optDouble("distance") / 1000);
								// String.format with Locale.US keeps "." as the decimal mark so
								// Float.valueOf can read it back; distance 5234 becomes "5.23",
								// then 5.23f.
								userInfoEntities.get(uid).lastdis = Float
										.valueOf(totalDistance);
								// 总能量
								userInfoEntities.get(uid).lastenergy = df
										.format(jsonObject
												.optDouble("calories"));
								// 平均配速
								String pace = df.format(jsonObject
										.optDouble("pace") / 60);
								userInfoEntities.get(uid).lastpace = pace;
								// 平均速度
								String averageSpeed = df.format(jsonObject
										.optDouble("avg_speed") * 3.6);
								userInfoEntities.get(uid).lastspeed = averageSpeed;

								// 总时间
								SimpleDateFormat formatter = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								Date totime = null;
								Date fromtime = null;

								try {
									totime = formatter.parse(jsonObject
											.optString("to_time"));
									fromtime = formatter.parse(jsonObject
											.optString("from_time"));

									// The server's from_time/to_time span is turned into a Date and
									// formatted as HH:mm:ss in GMT; for example, a 1h30m run gives
									// 5400000 ms, which prints as 01:30:00 in any device zone.
									// Durations of 24 hours or more wrap around; if either time
									// fails to parse, lasttime is left unset.
									Long usetime =  totime.getTime()
											- fromtime.getTime();
									DateFormat fmt = new SimpleDateFormat(
											"HH:mm:ss");
									fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
									String time  = fmt.format(new Date(usetime));
									userInfoEntities.get(uid).lasttime = time;
								} catch (ParseException e1) {
									e1.printStackTrace();
								}
								
								//更改数据库
								UserInfo person = UserInfo.findPerson(uid);
								// The stored record is replaced again so it carries the last-run
								// fields just added.
								if (person != null) {
									person.delete();
								}
								UserInfo userInfo = new UserInfo(
										userInfoEntities.get(uid));
								userInfo.save();

							}
							break;
						default:
							break;
						}
						// Runs after any status, so rows show whatever last-run data was set;
						// progress is closed here as well.
						adpater1.notifyDataSetChanged();
						controller.closeProgress();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Toast.makeText(getActivity(), "网络不给力，请检查你的网络配置",
								Toast.LENGTH_SHORT).show();
						controller.closeProgress();
					}

				});
	}
	
}
