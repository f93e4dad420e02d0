/*
 * Loads the user's friends with the stored login tokens, saves each one as a local UserInfo row
 * and lists them. Once the list is set, one more call fetches the last run of every friend shown
 * and updates both the list entries and the rows. The uid map links that second response back to
 * the same entity objects the adapter holds, so notifyDataSetChanged shows the new values. The
 * progress dialog covers only the first request.
 */
package com.rallerel.marathon.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.rallerel.marathon.Controller;
import com.rallerel.marathon.adpater.FindFriendAdpater;
import com.rallerel.marathon.controller.cache.ShareManager;
import com.rallerel.marathon.controller.model.UserInfo;
import com.rallerel.marathon.entity.UserInfoEntity;
import com.rallerel.marathon.find.FindDetailFragment;
import com.rallerel.marathon.http.HttpResClient;
import com.wisdom_china.masaike.R;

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

/**
 * 消息页的好友标签：好友列表（getFriends），点一项进入 FindDetailFragment。
 */
public class FriendFragment extends Fragment implements AdapterView.OnItemClickListener {
	private static final String ARG_LAYOUT = "layout";
	private int layout;
	public int position;

	private Controller controller;
	private ShareManager shareManager;
	private String uid, oauth_token, oauth_token_secret;

	private ListView friendList;
	private FindFriendAdpater friendAdpater;
	/**
	 * Keyed by uid and holding the same objects as friendAdpater.dataSource, so a change made
	 * through the map shows up in the list.
	 */
	private Map<String, UserInfoEntity> userInfoEntities = new HashMap<String, UserInfoEntity>();

	/**
	 * layout goes into the arguments; position (the tab) is a plain field.
	 */
	public static Fragment newInstance(int layout, int position) {
		FriendFragment fragment = new FriendFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_LAYOUT, layout);
		fragment.setArguments(args);
		fragment.position = position;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			layout = getArguments().getInt(ARG_LAYOUT);
		}
		controller = new Controller(getActivity());
		controller.activity = getActivity();
		friendAdpater = new FindFriendAdpater(getActivity());
		shareManager = new ShareManager(getActivity());
		// Read from the "login" preferences. The String casts hold because ShareManager keeps
		// strings as plain strings.
		uid = (String) shareManager.loadObject("login", "uid");
		oauth_token = (String) shareManager.loadObject("login", "oauth_token");
		oauth_token_secret = (String) shareManager.loadObject("login", "oauth_token_secret");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		friendList = (ListView) view.findViewById(R.id.friend_list);
		friendList.setOnItemClickListener(this);
		// Clearing both each time the view is built keeps friends from being listed twice when the
		// view is rebuilt, e.g. on returning from the detail screen.
		friendAdpater.dataSource.clear();
		userInfoEntities.clear();
		// uid is stored as a string and parsed here because the request takes an int.
		getFriends(Integer.valueOf(uid));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FindDetailFragment findDetailFragment = FindDetailFragment.newInstance(
				friendAdpater.dataSource.get(position), friendAdpater.myLatLng);
		controller.pushFragment(findDetailFragment);
	}

	private void getFriends(int user_id) {
		controller.showProgress("加载数据中");
		HttpResClient.getFriends(oauth_token, oauth_token_secret, user_id, 0, 0, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
				super.onSuccess(statusCode, headers, object);
				// status arrives as a string. 1 means success; any other value shows the server's
				// info text.
				switch (Integer.parseInt(object.optString("status"))) {
				case 1:
					// The distance in each row is measured from the last login position.
					friendAdpater.myLatLng = new LatLng(
							Double.valueOf(shareManager.loadObject("login", "latitude").toString()),
							Double.valueOf(shareManager.loadObject("login", "longitude").toString()));
					// Collects the uids joined by commas, e.g. "12,35,40", so one request covers
					// every friend.
					String uidStr = "";
					JSONArray jsonArray = object.optJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						UserInfoEntity userInfoEntity = new UserInfoEntity();
						userInfoEntity.parseJson(jsonArray.optJSONObject(i));

						// FindDetailFragment reads the user back from the local table, so one
						// fresh row per uid is kept; a friend is followed both ways.
						UserInfo userInfo = UserInfo.findPerson(userInfoEntity.uid);
						if (userInfo != null) {
							userInfo.delete();
						}
						userInfo = new UserInfo(userInfoEntity);
						userInfo.following = 1;
						userInfo.follower = 1;
						userInfo.save();

						friendAdpater.dataSource.add(userInfoEntity);
						userInfoEntities.put(userInfoEntity.uid, userInfoEntity);
						uidStr = uidStr.equals("") ? userInfoEntity.uid : uidStr + "," + userInfoEntity.uid;
					}
					// The adapter is set after the loop, so the list is drawn with all rows at
					// once.
					friendList.setAdapter(friendAdpater);
					// An empty friend list skips the second request.
					if (!uidStr.equals("")) {
						getLastTrain(uidStr);
					}
					break;
				default:
					Toast.makeText(getActivity(), object.optString("info"), Toast.LENGTH_SHORT).show();
					break;
				}
				// Runs after either branch of the switch, so the dialog closes whatever the
				// status.
				controller.closeProgress();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, e, errorResponse);
				Toast.makeText(getActivity(), "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
				controller.closeProgress();
			}
		});
	}

	/**
	 * Fills in the last run of the friends shown (km, h:m:s, min/km, km/h) and keeps it in the
	 * local rows too.
	 */
	private void getLastTrain(String uidStr) {
		HttpResClient.getLastTrain(oauth_token, oauth_token_secret, uidStr, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
				super.onSuccess(statusCode, headers, object);
				if (Integer.parseInt(object.optString("status")) == 1) {
					// DecimalFormat follows the default locale, while the distance uses Locale.US
					// because its text must parse back with Float.valueOf.
					DecimalFormat df = new DecimalFormat("0.00");
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss");
					// The gap between the two times is formatted as a UTC clock time so no zone
					// offset is added, e.g. 3723000 ms shows 01:02:03.
					fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
					JSONArray jsonArray = object.optJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.optJSONObject(i);
						UserInfoEntity entity = userInfoEntities.get(jsonObject.optString("uid"));
						// Converts metres to km rounded to two places, e.g. 5234 becomes 5.23.
						entity.lastdis = Float.valueOf(String.format(Locale.US, "%.2f", jsonObject.optDouble("distance") / 1000));
						entity.lastenergy = df.format(jsonObject.optDouble("calories"));
						// Divides by 60 to get minutes per km, e.g. 330 gives 5.50.
						entity.lastpace = df.format(jsonObject.optDouble("pace") / 60);
						// Converts m/s to km/h, e.g. 2.5 gives 9.00.
						entity.lastspeed = df.format(jsonObject.optDouble("avg_speed") * 3.6);
						try {
							Date totime = formatter.parse(jsonObject.optString("to_time"));
							Date fromtime = formatter.parse(jsonObject.optString("from_time"));
							entity.lasttime = fmt.format(new Date(totime.getTime() - fromtime.getTime()));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						UserInfo.UpdateLastTrain(entity.lastdis, entity.lasttime, entity.lastpace,
								entity.lastspeed, entity.lastenergy, entity.uid);
					}
				}
				// Also runs when status is not 1, in which case it only redraws the current rows.
				friendAdpater.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, e, errorResponse);
				Toast.makeText(getActivity(), "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
