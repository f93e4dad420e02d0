/*
 * Shows one tab of user entries in a list, with the tag number picking the source: tag 0 attaches
 * the adapter without fetching, tag 1 fetches a weekly training ranking, and any other tag fetches
 * an official category listing. newInstance puts the layout and tag into the argument bundle.
 * onCreate reads them and builds the controller, adapter and preference store, then loads the
 * tokens. onViewCreated finds the list and starts the chosen fetch, whose handler stores each
 * returned user locally, appends it to the adapter's data source and attaches the adapter. Tapping
 * a row pushes a detail fragment for that entry.
 */
package com.rallerel.marathon.find;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.google.inject.Inject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rallerel.marathon.Controller;
import com.rallerel.marathon.adpater.FindFriendAdpater;
import com.rallerel.marathon.controller.cache.FileManager;
import com.rallerel.marathon.controller.cache.ShareManager;
import com.rallerel.marathon.controller.model.Competition;
import com.rallerel.marathon.controller.model.UserInfo;
import com.rallerel.marathon.entity.UserInfoEntity;
import com.rallerel.marathon.http.HttpResClient;
import com.wisdom_china.masaike.R;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SampleFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	public ListView friend_list;
	/**
	 * Its dataSource is cleared in onViewCreated and filled by the response handlers; its myLatLng
	 * is read when a row is tapped.
	 */
	private FindFriendAdpater findFriendAdpater;
	public FileManager fileManager;
	private static final String ARG_LAYOUT = "layout";
	private static final String ARG_TAG = "tagnum";
	/**
	 * Layout resource id inflated by onCreateView; it stays 0 when no arguments were set.
	 */
	private int layout;

	public ShareManager shareManager;
	public String uid, oauth_token, oauth_token_secret;

	/**
	 * Chooses which loader onViewCreated runs; defaults to 0 without arguments.
	 */
	public int tagnum;
	@Inject
	Controller controller;

	/**
	 * Layout and tagnum go into the arguments bundle, so a fragment rebuilt by the system loads the
	 * same list; the adapter is a plain field, replaced in onCreate.
	 */
	public static SampleFragment newInstance(int layout, int tagnum,
			FindFriendAdpater findFriendAdpater) {
		SampleFragment fragment = new SampleFragment();

		Bundle args = new Bundle();
		args.putInt(ARG_LAYOUT, layout);
		args.putInt(ARG_TAG, tagnum);
		fragment.findFriendAdpater = findFriendAdpater;
			
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * The system recreates fragments through this no-argument constructor, so all per-instance
	 * settings must travel in the arguments bundle.
	 */
	public SampleFragment() {
		

	}

	public void getFindFrienfAdpater() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			layout = getArguments().getInt(ARG_LAYOUT);
			tagnum = getArguments().getInt(ARG_TAG);
		}

		// The controller is built from the activity here, so showProgress, closeProgress and
		// pushFragment only work once onCreate has run.
		controller = new Controller(getActivity());
		controller.activity = getActivity();

		findFriendAdpater = new FindFriendAdpater(getActivity());

		shareManager = new ShareManager(getActivity());

		
		// 本地加载指定用户信息
		oauth_token = (String) shareManager.loadObject("login", "oauth_token");
		// Both tokens are read once here and sent with every request made by this fragment.
		oauth_token_secret = (String) shareManager.loadObject("login",
				"oauth_token_secret");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		friend_list = (ListView) view.findViewById(R.id.friend_list);

		searchFriend();

		// For tags other than 0 the list gets its adapter only inside a successful response
		// handler, so until then it shows nothing.
		switch (tagnum) {
		case 0:

			friend_list.setAdapter(findFriendAdpater);

			break;

		case 1:
			findFriendAdpater.dataSource.clear();
			getTopTrainOfWeek();
			break;

		default:
			findFriendAdpater.dataSource.clear();
			searchByOfficialCategory(1, 10, 1);

			break;
		}

		// This runs as soon as the requests are started, before any response; the handlers notify
		// again after filling the list.
		findFriendAdpater.notifyDataSetChanged();

		friend_list.setOnItemClickListener(this);
	}

	private void loadLocalData() {
		findFriendAdpater.dataSource.clear();

		// One blank UserInfoEntity is added per stored Competition, so the list gets as many empty
		// rows as there are competitions.
		List<Competition> event = Competition.findAll();

		Log.e("event", event.size() + "");

		if (event != null) {
			for (int i = 0; i < event.size(); i++) {

				UserInfoEntity userInfoEntity;

				userInfoEntity = new UserInfoEntity();
					
				findFriendAdpater.dataSource.add(userInfoEntity);

			}

			friend_list.setAdapter(findFriendAdpater);
			findFriendAdpater.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
	}

	private void searchFriend() {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The position indexes dataSource directly, so rows must match entries in the order the
		// handlers appended them.
		FindDetailFragment findDetailFragment=FindDetailFragment.newInstance(
				findFriendAdpater.dataSource.get(position), findFriendAdpater.myLatLng);
		controller.pushFragment(findDetailFragment);
		
	}

	public int getRandom(int Min, int Max) {
		// Rounds a value in [Min, Max), e.g. Min 1 and Max 3 gives 1, 2 or 3, with the two ends
		// half as likely as the middle.
		return (int) Math.round(Math.random() * (Max - Min) + Min);
	}

	public void getTopTrainOfWeek() {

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

				// Status 1 means the data array is usable; any other integer shows the server's
				// info text, and a status that is not an integer makes parseInt throw.
				switch (Integer.parseInt(response.optString("status"))) {
				case 1:

					
					JSONArray array = response.optJSONArray("data");

					for (int i = 0; i < array.length(); i++) {
						JSONObject temp = array.optJSONObject(i);

						UserInfoEntity userInfoEntity = new UserInfoEntity();

						userInfoEntity.parseJson(temp);
						
						// Deleting the stored record before saving keeps a single local row per
						// uid, holding the newest data from the server.
						UserInfo userInfo=UserInfo.findPerson(userInfoEntity.uid);
						if(userInfo!=null)
						{
							userInfo.delete();
						}
						
						userInfo=new UserInfo(userInfoEntity);
						userInfo.save();

						// Entries are appended, never replaced, so the caller must clear
						// dataSource first or repeated calls will show duplicates.
						findFriendAdpater.dataSource.add(userInfoEntity);

						// This is set again on every pass of the loop with the same values; the
						// coordinates are parsed from the stored strings, so a missing latitude or
						// longitude throws here.
						findFriendAdpater.myLatLng = new LatLng(
								Double.valueOf(shareManager.loadObject("login",
										"latitude").toString()), Double.valueOf(shareManager
										.loadObject("login", "longitude").toString()));

					}

					friend_list.setAdapter(findFriendAdpater);

					findFriendAdpater.notifyDataSetChanged();

					break;
				default:
					Toast.makeText(getActivity(), response.optString("info"),
							Toast.LENGTH_SHORT).show();
					break;
				}

				// Placed after the switch so the progress dialog closes on both status branches.
				controller.closeProgress();

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);

				// Any transport failure gets the same network message, whatever the status code or
				// error body.
				Toast.makeText(getActivity(), "网络不给力，请检查你的网络配置",
						Toast.LENGTH_SHORT).show();
				controller.closeProgress();
			}
		});
	}

	/**
	 * Sends the tokens with paging fields; onViewCreated asks for category 1, 10 entries, page 1.
	 */
	public void searchByOfficialCategory(int cateid, int limit, int page) {
		controller.showProgress("加载数据中");

		RequestParams params = new RequestParams();

		params.put("oauth_token", oauth_token);
		params.put("oauth_token_secret", oauth_token_secret);
		params.put("cateid", cateid);
		params.put("limit", limit);
		params.put("page", page);

		HttpResClient.searchByOfficialCategory(params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						super.onSuccess(statusCode, headers, response);

						Log.e("--官方推荐-->>", response.toString());

						// Handled as in getTopTrainOfWeek: status 1 fills the list, anything else
						// shows the info text.
						switch (Integer.parseInt(response.optString("status"))) {
						case 1:

							
							JSONArray array = response.optJSONArray("data");

							for (int i = 0; i < array.length(); i++) {
								JSONObject temp = array.optJSONObject(i);

								UserInfoEntity userInfoEntity = new UserInfoEntity();

								userInfoEntity.parseJson(temp);
								
								UserInfo userInfo=UserInfo.findPerson(userInfoEntity.uid);
								if(userInfo!=null)
								{
									userInfo.delete();
								}
								
								userInfo=new UserInfo(userInfoEntity);
								userInfo.save();

								// Appended after the caller's clear, so calling this for a second
								// page adds to the rows already shown.
								findFriendAdpater.dataSource.add(userInfoEntity);

								findFriendAdpater.myLatLng = new LatLng(
										Double.valueOf(shareManager.loadObject(
												"login", "latitude").toString()),
										Double.valueOf(shareManager.loadObject(
												"login", "longitude").toString()));

							}

							// Reattaching the adapter here is what makes the list visible for this
							// tab.
							friend_list.setAdapter(findFriendAdpater);

							findFriendAdpater.notifyDataSetChanged();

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

						Toast.makeText(getActivity(), "网络不给力，请检查你的网络配置",
								Toast.LENGTH_SHORT).show();
						// Closing here too keeps the progress dialog from staying up after a
						// failed request.
						controller.closeProgress();
					}
				});

	}

}
