/*
 * Search screen for people or running groups, chosen by the title argument. "找朋友" shows search1
 * and searches users, "找跑团" shows search2 and searches groups, and tapping a row opens the
 * matching detail fragment. A user search is two requests in sequence. searchByName lists and
 * caches users and builds a comma-joined uid string. getLastTrain then fetches last runs for those
 * uids and writes them into the same entity objects the adapter shows. controller, uid,
 * oauth_token, limit, page, shareManager and the action-bar views are not declared here, so they
 * come from ActionBarFragment.
 */
package com.rallerel.marathon.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rallerel.marathon.ActionBarFragment;
import com.rallerel.marathon.Controller;
import com.rallerel.marathon.adpater.FindFriendAdpater;
import com.rallerel.marathon.adpater.GroupAdpater;
import com.rallerel.marathon.controller.model.UserInfo;
import com.rallerel.marathon.entity.GroupEntity;
import com.rallerel.marathon.entity.UserInfoEntity;
import com.rallerel.marathon.find.FindDetailFragment;
import com.rallerel.marathon.find.RunGroupDetailFragment;
import com.rallerel.marathon.http.HttpResClient;
import com.wisdom_china.masaike.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class AddByFragment extends ActionBarFragment implements AdapterView.OnItemClickListener {
	@InjectView(R.id.search1)
	private EditText search1View;
	@InjectView(R.id.search2)
	private EditText search2View;
	private ListView listView;
	private FindFriendAdpater messageAdpater;
	private GroupAdpater groupAdpater;
	private static final String ARG_LAYOUT = "layout";
	private int layout;
	private String title;
	/**
	 * Users from the latest name search, in response order. getLastTrain finds an entry by its
	 * position in uidStr, so this list and uidStr must be built together and in the same order.
	 */
	private List<UserInfoEntity> userInfoEntities = new ArrayList<UserInfoEntity>();
	/**
	 * Comma-joined uids of userInfoEntities in the same order, e.g. "12,40,7". It is reset to
	 * empty at the start of each name search.
	 */
	private String uidStr = "";
	private UserInfo userInfo;

	/**
	 * The layout resource and title go into the arguments, so onCreate reads them back, including
	 * when the system recreates the fragment.
	 */
	public static AddByFragment newInstance(int layout, String title) {
		AddByFragment fragment = new AddByFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_LAYOUT, layout);
		args.putString("title", title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			layout = getArguments().getInt(ARG_LAYOUT);
			title = getArguments().getString("title");
		}
		controller = new Controller(getActivity());
		controller.activity = getActivity();
		messageAdpater = new FindFriendAdpater(getActivity());
		groupAdpater = new GroupAdpater(getActivity(), uid);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout id given to newInstance decides which screen is inflated.
		return inflater.inflate(layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleview.setText(title);
		Drawable drawable = getResources().getDrawable(R.drawable.back);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		backButton.setCompoundDrawables(drawable, null, null, null);
		backButton.setOnClickListener(this);

		// The shared action-bar button is left with no text and no icon on this screen.
		moreBtn.setText("");
		moreBtn.setCompoundDrawables(null, null, null, null);
		moreBtn.setOnClickListener(this);
		listView = (ListView) view.findViewById(R.id.list);

		// A title matching neither string leaves both search boxes at their layout visibility.
		if (title.equals("找朋友")) {
			search1View.setVisibility(View.VISIBLE);
			search2View.setVisibility(View.GONE);
		} else if (title.equals("找跑团")) {
			search1View.setVisibility(View.GONE);
			search2View.setVisibility(View.VISIBLE);
		}

		search1View.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Whitespace-only input starts no search, but the keyboard is still hidden. The
				// text sent is the untrimmed input.
				if (search1View.getText().toString().trim().length() != 0) {
					searchByName(search1View.getText().toString(), limit, page);
				}
				View view = getActivity().getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}

				// Returning true marks the editor action as handled.
				return true;
			}
		});

		search2View.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (search2View.getText().toString().trim().length() != 0) {
					searchByGroupName(search2View.getText().toString(), limit, page);
				}
				View view = getActivity().getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				return true;
			}
		});

		listView.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (title.equals("找朋友")) {
			// position indexes the adapter's dataSource directly, and the adapter's stored
			// myLatLng is passed along with the entity.
			FindDetailFragment findDetailFragment = FindDetailFragment.newInstance(messageAdpater.dataSource.get(position), messageAdpater.myLatLng);
			controller.pushFragment(findDetailFragment);
		} else if (title.equals("找跑团")) {
			RunGroupDetailFragment runGroupDetailFragment = RunGroupDetailFragment.newInstance(groupAdpater.dataSource.get(position), groupAdpater.myLatLng);
			controller.pushFragment(runGroupDetailFragment);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			// The keyboard is hidden before leaving, using the back button's window token.
			View view = getActivity().getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			getActivity().onBackPressed();
		}
	}

	private void searchByName(String key, int limit, int page) {
		// The adapter, the entity list and uidStr are cleared together so they stay aligned for
		// the index lookup in getLastTrain.
		messageAdpater.dataSource.clear();
		messageAdpater.notifyDataSetChanged();
		userInfoEntities.clear();
		uidStr = "";
		//用户查询
		HttpResClient.searchByName(oauth_token, oauth_token_secret, key, limit, page, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
				super.onSuccess(statusCode, headers, object);
				// status is parsed as an integer. 1 means results; any other value shows the
				// server's info text.
				int result = Integer.parseInt(object.optString("status"));

				switch (result) {
				case 1:
					JSONArray jsonArray = object.optJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.optJSONObject(i);
						UserInfoEntity userInfoEntity = new UserInfoEntity();
						userInfoEntity.parseJson(jsonObject);
						// Any cached UserInfo found for this uid is deleted and replaced by a
						// record built from the new data.
						userInfo = UserInfo.findPerson(userInfoEntity.uid);
						if (userInfo != null) {
							userInfo.delete();
						}
						userInfo = new UserInfo(userInfoEntity);
						userInfo.save();
						messageAdpater.dataSource.add(userInfoEntity);
						// The saved login coordinates are read from shareManager once per item.
						// With an empty data array, the adapter keeps its earlier myLatLng.
						messageAdpater.myLatLng = new LatLng(Double.valueOf(shareManager.loadObject("login", "latitude").toString()), Double.valueOf(shareManager.loadObject("login",
								"longitude").toString()));
						userInfoEntities.add(userInfoEntity);
						//把uid全部放到uidStr里面，用，分隔
						if (uidStr.equals("")) {
							uidStr += userInfoEntity.uid;
						} else {
							uidStr += "," + userInfoEntity.uid;
						}
					}
					Log.e("uidStr", uidStr);
					// Setting this adapter also switches the list away from groupAdpater if a
					// group search ran before.
					listView.setAdapter(messageAdpater);
					// The last-run lookup starts only after the list is built, because its results
					// are matched to userInfoEntities by uid.
					getLastTrain(uidStr);
					break;
				default:
					Toast.makeText(getActivity(), object.optString("info"), Toast.LENGTH_SHORT).show();
					break;
				}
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
	 * Fills in each listed user's last run. Users without a run get no entry in the response, so
	 * each entry is applied to the user whose uid it carries.
	 */
	private void getLastTrain(String uidStr) {
		controller.showProgress("加载数据中");
		//获取上一次跑步信息
		HttpResClient.getLastTrain(oauth_token, oauth_token_secret, uidStr, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
				super.onSuccess(statusCode, headers, object);
				int result = Integer.parseInt(object.optString("status"));

				switch (result) {
				case 1:

					JSONArray jsonArray = object.optJSONArray("data");

					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject jsonObject = jsonArray.optJSONObject(j);
						// The uidStr parameter shadows the field. With uidStr "12,40,7", an entry
						// for uid "40" gets index 1 and updates userInfoEntities.get(1).
						int i = Arrays.asList(uidStr.split(",")).indexOf(jsonObject.optString("uid"));
						DecimalFormat df = new DecimalFormat("0.00");// 格式化小数，不足的补0
						// Distance is divided by 1000 and rounded to two decimals, e.g. 5234
						// becomes 5.23 in any locale; the value is converted back to a Float after
						// formatting.
						userInfoEntities.get(i).lastdis = Float.valueOf(String.format(Locale.US, "%.2f", jsonObject.optDouble("distance") / 1000));
						// calories are only formatted to two decimals, e.g. 312.4 gives "312.40".
						userInfoEntities.get(i).lastenergy = df.format(jsonObject.optDouble("calories"));
						// pace 330 gives "5.50" here, and avg_speed 2.5 gives "9.00" on the next
						// line.
						userInfoEntities.get(i).lastpace = df.format(jsonObject.optDouble("pace") / 60);
						userInfoEntities.get(i).lastspeed = df.format(jsonObject.optDouble("avg_speed") * 3.6);
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date totime = null;
						Date fromtime = null;
						try {
							totime = formatter.parse(jsonObject.optString("to_time"));
							fromtime = formatter.parse(jsonObject.optString("from_time"));
							// If either time fails to parse, the exception is only printed and
							// lasttime stays unset.
							Long usetime = totime.getTime() - fromtime.getTime();
							// usetime is a span in milliseconds, e.g. 3723000 is formatted as
							// "01:02:03".
							DateFormat fmt = new SimpleDateFormat("HH:mm:ss");
							// 时长按UTC格式化，避免加上本地时区偏移
							fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
							userInfoEntities.get(i).lasttime = fmt.format(new Date(usetime));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// The cached record is replaced again so it also carries the last-run
						// fields.
						UserInfo userInfo = UserInfo.findPerson(userInfoEntities.get(i).uid);
						if (userInfo != null) {
							userInfo.delete();
						}
						UserInfo userInfo1 = new UserInfo(userInfoEntities.get(i));
						userInfo1.save();
					}
					break;
				default:
					// Any status other than 1 leaves the users' last-run fields unchanged, but the
					// list is still refreshed below.
					Toast.makeText(getActivity(), "暂无相关数据", Toast.LENGTH_SHORT).show();
					break;
				}
				// The adapter's dataSource holds the same objects as userInfoEntities, so this
				// refresh shows the last-run fields written above.
				messageAdpater.notifyDataSetChanged();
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
	 * Unlike the user search, this builds the request parameters itself. The groups are not cached
	 * and no second request follows.
	 */
	private void searchByGroupName(String key, int limit, int page) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("oauth_token", oauth_token);
		requestParams.put("oauth_token_secret", oauth_token_secret);
		requestParams.put("key", key);
		requestParams.put("limit", limit);
		requestParams.put("page", page);
		// Old results are cleared before the request, so the list is empty while it runs and stays
		// empty if it fails.
		groupAdpater.dataSource.clear();
		groupAdpater.notifyDataSetChanged();

		HttpResClient.searchByGroupName(requestParams, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
				super.onSuccess(statusCode, headers, object);
				int result = Integer.parseInt(object.optString("status"));

				switch (result) {
				case 1:
					JSONArray jsonArray = object.optJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						GroupEntity groupEntity = new GroupEntity();
						JSONObject jsonObject = jsonArray.optJSONObject(i);
						groupEntity.parseJson(jsonObject);
						groupAdpater.dataSource.add(groupEntity);
						groupAdpater.myLatLng = new LatLng(Double.valueOf(shareManager.loadObject("login", "latitude").toString()), Double.valueOf(shareManager.loadObject("login",
								"longitude").toString()));
					}
					// Setting groupAdpater switches the list away from the user adapter, so
					// onItemClick positions index the group results.
					listView.setAdapter(groupAdpater);
					groupAdpater.notifyDataSetChanged();
					break;
				default:
					Toast.makeText(getActivity(), object.optString("info"), Toast.LENGTH_SHORT).show();
					break;
				}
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
}
