package com.rallerel.marathon.message;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rallerel.marathon.ActionBarFragment;
import com.rallerel.marathon.adpater.FindFriendAdpater;
import com.rallerel.marathon.controller.model.UserInfo;
import com.rallerel.marathon.entity.UserInfoEntity;
import com.rallerel.marathon.find.FindDetailFragment;
import com.rallerel.marathon.http.HttpResClient;
import com.wisdom_china.masaike.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListFragment extends ActionBarFragment implements AdapterView.OnItemClickListener {

	private String title;
	private ListView messagelist;
	private FindFriendAdpater messageAdpater;
	private Map<String, UserInfoEntity> userInfoEntities = new HashMap<String, UserInfoEntity>();
	private UserInfoEntity userInfoEntity;
	private UserInfo userInfo;
	private String uidStr = "";

	/**
	 * The bundle must carry "name", which onViewCreated reads as the title.
	 */
	public static ListFragment newInstance(Bundle bundle) {
		ListFragment fragment = new ListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			messageAdpater = new FindFriendAdpater(getActivity());
		}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.message_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		title = getArguments().getString("name");

		// title
		titleview.setText(title);
		Drawable backDrawable = getResources().getDrawable(R.drawable.back);
		backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(),
				backDrawable.getMinimumHeight());
		backButton.setCompoundDrawables(backDrawable, null, null, null);
		backButton.setOnClickListener(this);
		moreBtn.setText("");
		moreBtn.setCompoundDrawables(null, null, null, null);
		moreBtn.setOnClickListener(this);

		messagelist = (ListView) view.findViewById(R.id.message_list);
		// The list is cleared first because the adapter lives from onCreate and outlasts the view.
		// Without this, going back to the fragment would show duplicate rows.
		messageAdpater.dataSource.clear();
		// The title picks which list loads: following, followers, or the members or ranking of the
		// group in "gid". Any other title loads nothing and leaves the list empty.
		if (!title.equals("推荐好友")) {
			if (title.equals("关注")) {
				// Passing 0 and 0 as since_id and count asks for the first page with the server's
				// default size.
				this.getFollowing(Integer.valueOf(this.uid), 0, 0);

			} else if (title.equals("粉丝")) {
				this.getFollower(Integer.valueOf(this.uid), 0, 0);
			} else if (title.equals("群团成员") || title.equals("成员排行榜")) {
				this.getGroupUsers(getArguments().getString("gid"), title.equals("成员排行榜"));
			}
		} 
		
		messagelist.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			getActivity().onBackPressed();
		}
	}

	/**
	 * The result lies in [min, max] inclusive. Because of rounding, the two end values come up
	 * half as often as the others.
	 */
	public int getRandom(int min, int max) {
		return (int) Math.round(Math.random() * (max - min) + min);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes dataSource, which matches the attached list row for row.
		FindDetailFragment findDetailFragment = FindDetailFragment.newInstance(
				messageAdpater.dataSource.get(position), messageAdpater.myLatLng);
		controller.pushFragment(findDetailFragment);
	}

	private void getFollower(int user_id, int since_id, int count) {
		HttpResClient.getFollower(oauth_token, oauth_token_secret, user_id,
				since_id, count, usersHandler(0, 1));
	}

	/**
	 * Lists the users of a reply (following, followers, or a group's members or ranking) and keeps
	 * one local row for each with the given following and follower flags.
	 */
	private JsonHttpResponseHandler usersHandler(final int following, final int follower) {
		return new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject object) {
				super.onSuccess(statusCode, headers, object);
				int result = Integer.parseInt(object
						.optString("status"));
				switch (result) {
				case 1:
					JSONArray jsonArray = object.optJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray
								.optJSONObject(i);
						UserInfoEntity userInfoEntity = new UserInfoEntity();
						userInfoEntity.parseJson(jsonObject);

						// Any stored row for this uid is removed before a fresh one is
						// saved. This keeps one local record per user, replaced as a whole
						// with the given flags set.
						userInfo = UserInfo
								.findPerson(userInfoEntity.uid);
						if (userInfo != null) {
							userInfo.delete();
						}
						userInfo = new UserInfo(userInfoEntity);
						userInfo.following = following;
						userInfo.follower = follower;
						userInfo.save();
						messageAdpater.dataSource.add(userInfoEntity);

						// This is the same login location on every pass. The adapter uses
						// it as the origin when the detail screen gets its distance.
						messageAdpater.myLatLng = new LatLng(
								Double.valueOf(shareManager
										.loadObject("login", "latitude")
										.toString()),
								Double.valueOf(shareManager
										.loadObject("login", "longitude")
										.toString()));

						// This is keyed by uid so that the last-training reply can update
						// the same objects the adapter shows. An entry with a repeated uid
						// replaces the earlier one in the map, but not in the list.
						userInfoEntities.put(userInfoEntity.uid,
								userInfoEntity);

						// This builds a comma-separated uid list with no leading comma,
						// for example "12,34,56". Because uidStr is a field, it keeps
						// growing if the list loads again in this same instance.
						if (uidStr.equals("")) {
							uidStr = uidStr + userInfoEntity.uid;
						} else {
							uidStr = uidStr + "," + userInfoEntity.uid;
						}
					}
					// The adapter is attached only after the whole page is added. The
					// last-training request then goes out with every uid at once.
					messagelist.setAdapter(messageAdpater);
					getLastTrain(uidStr);
					break;
				default:
					Toast.makeText(getActivity(), object.optString("info"),
							Toast.LENGTH_SHORT).show();
					break;
				}

				controller.closeProgress();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, e, errorResponse);
				Toast.makeText(getActivity(), "网络不给力，请检查你的网络配置",
						Toast.LENGTH_SHORT).show();
				controller.closeProgress();
			}
		};
	}

	private void getFollowing(int user_id, int since_id, int count) {
		controller.showProgress("加载数据中");
		HttpResClient.getFollowing(oauth_token, oauth_token_secret, user_id,
				since_id, count, usersHandler(1, 0));
	}

	/**
	 * The members of group gid (Group/getMembers), or with rank its ranking (Group/getUserRank).
	 */
	private void getGroupUsers(String gid, boolean rank) {
		controller.showProgress("加载数据中");
		RequestParams params = new RequestParams();
		params.put("oauth_token", oauth_token);
		params.put("oauth_token_secret", oauth_token_secret);
		params.put("gid", gid);
		params.put("limit", limit);
		params.put("page", page);
		JsonHttpResponseHandler handler = usersHandler(0, 0);
		if (rank) {
			HttpResClient.getUserRank(params, handler);
		} else {
			HttpResClient.getMembers(params, handler);
		}
	}

	/**
	 * This fills in the last-run figures for the users already shown, saves them locally, and then
	 * refreshes the adapter in place.
	 */
	private void getLastTrain(String uidStr){
		controller.showProgress("加载数据中");
		HttpResClient.getLastTrain(oauth_token, oauth_token_secret, uidStr,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject object) {
				super.onSuccess(statusCode, headers, object);
				// The status arrives as a string and must be numeric, or parseInt throws.
				int result = Integer.parseInt(object.optString("status"));
				switch (result) {
				case 1:
					JSONArray jsonArray = object.optJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray
								.optJSONObject(i);
						// Each uid returned here is looked up in userInfoEntities. The lookup only
						// finds entries that the follower or following list put there, so the
						// reply must hold only uids from the sent list.
						String uid = jsonObject.optString("uid");
						
						DecimalFormat df = new DecimalFormat("0.00");
						// Distance is divided by 1000 and rounded to two places, then parsed back
						// into a float. For example, 5234 gives "5.23", which becomes 5.23f, in any
						// locale. The server value is presumably in metres, so this shows kilometres.
						userInfoEntities.get(uid).lastdis = Float.valueOf(String.format(
								Locale.US, "%.2f", jsonObject
										.optDouble("distance") / 1000));
						userInfoEntities.get(uid).lastenergy = df
								.format(jsonObject.optDouble("calories"));
						// Pace is divided by 60 before formatting, so 330 becomes "5.50". Note
						// that this is a decimal, not minutes and seconds.
						userInfoEntities.get(uid).lastpace = df
						.format(jsonObject.optDouble("pace")/60);
						// The speed is multiplied by 3.6, which turns m/s into km/h. For example,
						// 2.5 becomes "9.00".
						userInfoEntities.get(uid).lastspeed = df
								.format(jsonObject.optDouble("avg_speed") * 3.6);
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date totime = null;
						Date fromtime = null;
						try {
							totime = formatter.parse(jsonObject.optString("to_time"));
							fromtime = formatter.parse(jsonObject.optString("from_time"));
							// The span is formatted as a clock time in GMT, so a 1h05m run (3900000 ms)
							// prints "01:05:00" in any device zone. Spans of 24 hours or more wrap past
							// midnight; a time that does not parse leaves lasttime unset.
							Long usetime = totime.getTime() - fromtime.getTime();
							DateFormat fmt = new SimpleDateFormat("HH:mm:ss");
							fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
							userInfoEntities.get(jsonObject.optString("uid")).lasttime = fmt
									.format(new Date(usetime));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
						// The stored row, saved with its following and follower flags by
						// usersHandler, gets only the last-run figures.
						UserInfoEntity entity = userInfoEntities.get(uid);
						UserInfo.UpdateLastTrain(entity.lastdis, entity.lasttime, entity.lastpace,
								entity.lastspeed, entity.lastenergy, uid);
						
					}
					break;
				default:
					
					break;
				}
				// The adapter is refreshed even on a non-1 status, so the list always redraws with
				// whatever has been filled in.
				messageAdpater.notifyDataSetChanged();
				controller.closeProgress();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, e, errorResponse);
				Toast.makeText(getActivity(), "网络不给力，请检查你的网络配置",
						Toast.LENGTH_SHORT).show();
				controller.closeProgress();
			}
		});
	}
}
