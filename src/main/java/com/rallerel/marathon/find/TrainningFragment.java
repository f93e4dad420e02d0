/*
 * Shows a map centred on the user's stored login position, asks the server for nearby users and
 * puts one marker on the map for each of them. Tapping a marker opens a popup with that user's
 * name, sex badge, distance, head photo and last training run, plus follow and chat actions. The
 * list userInfos is shared between the network reply and the marker listener, because each
 * marker's zIndex is its position in that list. The field userInfo holds the tapped user, and
 * later callbacks read and write it. getNeighbors must have filled the list before a tap can
 * resolve a marker.
 */
package com.rallerel.marathon.find;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.inject.Inject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallerel.marathon.ActionBarFragment;
import com.rallerel.marathon.Controller;
import com.rallerel.marathon.controller.cache.FileManager;
import com.rallerel.marathon.controller.model.UserInfo;
import com.rallerel.marathon.entity.UserInfoEntity;
import com.rallerel.marathon.http.HttpResClient;
import com.rallerel.marathon.widget.CircularImage;
import com.wisdom_china.masaike.R;

import io.rong.imkit.RongIM;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.util.Strings;

/**
 * Fragment for the nearby-users map; it acts as its own click listener, but only the back button
 * is routed here.
 */
public class TrainningFragment extends ActionBarFragment implements View.OnClickListener {

	@Inject
	Controller controller;
	/**
	 * Stored login position, used both as the map centre and as the origin for the distance shown
	 * in the popup.
	 */
	private LatLng cenpt ;
	private LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private OverlayOptions options;
	private Marker marker;
	public Vibrator mVibrator;
	private MapView mapView;
	private TextView unameView,sexView,finddis,lastrun,followbtn,messagebtn,roadbtn;
	private LinearLayout caozuo;
	private PopupWindow notePop;
	/**
	 * Entry i belongs to the marker created with zIndex(i); getNeighbors clears and refills it on
	 * each successful reply.
	 */
	private List<UserInfo> userInfos = new ArrayList<UserInfo>();
	private BaiduMap mBaiduMap;
	private BitmapDescriptor myDescriptor,manDescriptor,womanDescriptor;
	/**
	 * User whose marker was tapped last; the follow-state, follow, unfollow and last-train
	 * callbacks read this field when their reply arrives, not when the request was sent.
	 */
	private UserInfo userInfo;
	private Projection projection;

	private List<LatLng> latLngs = new ArrayList<LatLng>();
	private List<LatLng> cacheLatLngs = new ArrayList<LatLng>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// MapView built in code; onViewCreated replaces this reference with the one from the
		// layout, so the lifecycle calls below reach the inflated view.
		mapView = new com.baidu.mapapi.map.MapView(getActivity(),new BaiduMapOptions());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.find_trainning, container, false);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		// titleview, backButton and moreBtn are not declared here, so they come from
		// ActionBarFragment.
		titleview.setText("发现");
		Drawable drawable = getResources().getDrawable(R.drawable.back);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
		// its minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		backButton.setCompoundDrawables(drawable, null, null, null);
		backButton.setOnClickListener(this);
		// Removes every drawable from moreBtn, so it shows no icon on this screen.
		moreBtn.setCompoundDrawables(null, null, null, null);
		manDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.trainman);
		womanDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.trainwoman);
		myDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.mylocation);
		mapView = (MapView) v.findViewById(R.id.baiduMap);
		// The login coordinates are kept as objects and parsed through their string form;
		// Float.valueOf throws NumberFormatException if the stored text is not a number.
		float latitude = Float.valueOf(shareManager.loadObject("login","latitude").toString());
		float longitude = Float.valueOf(shareManager.loadObject("login","longitude").toString());
		// Passed as the result limit, while the literal 100 in the same call is the distance
		// argument.
		int limit = 100;
		cenpt = new LatLng(latitude, longitude);
		MyLocationData locationData = new MyLocationData.Builder().accuracy(1000)
				.latitude(latitude).longitude(longitude).build();

		// Starts at zoom 17 on the stored position, before any neighbour data arrives.
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(17).build();
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);		
		mBaiduMap = mapView.getMap();
		mBaiduMap.setTrafficEnabled(true);//路况
		mBaiduMap.setMapStatus(mapStatusUpdate);
		projection = mBaiduMap.getProjection();
		// Asynchronous: markers are added only when the reply comes back, so taps before then find
		// no markers.
		getNeighbors(oauth_token,oauth_token_secret,latitude, longitude, 100, limit);
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			@SuppressLint("NewApi")
			public boolean onMarkerClick(Marker marker) {
				View notePopView = LayoutInflater.from(getActivity()).inflate(R.layout.find_dialog, null);
				assert notePopView != null;
				CircularImage findhead = (CircularImage)notePopView.findViewById(R.id.headphoto);
				unameView = (TextView) notePopView.findViewById(R.id.uname);
				sexView = (TextView) notePopView.findViewById(R.id.sex);
				finddis = (TextView) notePopView.findViewById(R.id.finddis);
				lastrun = (TextView) notePopView.findViewById(R.id.lastrun);
				followbtn = (TextView) notePopView.findViewById(R.id.follow);
				messagebtn = (TextView) notePopView.findViewById(R.id.mess);
				roadbtn = (TextView) notePopView.findViewById(R.id.run);
				caozuo = (LinearLayout) notePopView.findViewById(R.id.caozuo);
				// The zIndex set in getNeighbors is the list position, so a marker added as the
				// third entry has zIndex 2 and resolves to userInfos.get(2).
				int pressIndex = marker.getZIndex();
				Log.e("坐标", pressIndex+"");
				userInfo = userInfos.get(pressIndex);
				// The follow and message row is hidden when the tapped marker is the current
				// user's own.
				if(uid.equals(userInfo.uid)){
					caozuo.setVisibility(View.GONE);
				}else{
					caozuo.setVisibility(View.VISIBLE);
				}
				// The reply sets the follow button's label, which the button's click handler later
				// reads to choose an action.
				checkFollowState(oauth_token, oauth_token_secret, userInfo.uid);
				// Focusable with outside touch and a background drawable, so a touch outside the
				// popup dismisses it.
				notePop = new PopupWindow(notePopView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				notePop.setAnimationStyle(R.style.AlertDialogAnimation);
				notePop.setOutsideTouchable(true);
				notePop.setBackgroundDrawable(new BitmapDrawable());
				notePop.setFocusable(true);
				notePop.showAtLocation(getView(), Gravity.TOP, 0, 0);
				if(userInfo!=null){			
					// Fills the lastrun text only when the server replies; until then it keeps its
					// layout text.
					getLastTrain(userInfo.uid);
					unameView.setText(userInfo.uname);
					// Only the exact values 男 and 女 pick a badge background; any other value
					// leaves the layout default.
					if(userInfo.sex.equals("男")){
						sexView.setBackground(getResources().getDrawable(R.drawable.man_bg));
					}else if(userInfo.sex.equals("女")){
						sexView.setBackground(getResources().getDrawable(R.drawable.woman_bg));
					}
					DecimalFormat df = new DecimalFormat("0.00");
					// DistanceUtil gives metres between the two points; "0.00" rounds to two
					// decimals, e.g. 1234.5678 becomes "1234.57".
					finddis.setText("距离"+df.format(DistanceUtil.getDistance(cenpt, new LatLng(userInfo.latitude, userInfo.longitude)))+"米");
					if(Strings.notEmpty(userInfo.headsrc)){
						File filecahcedir = new FileManager().getCacheDir(FileManager.CACHE_IMAGE);
						// The cache file is named after the last path segment of headsrc, e.g.
						// "img/head/123.png" gives "123.png"; with no slash, lastIndexOf returns
						// -1 and the whole string is used.
						File headfile = new File(filecahcedir, userInfo.headsrc.substring(userInfo.headsrc.lastIndexOf("/")+1));
						// A cached file is decoded straight from disk; otherwise ImageLoader
						// fetches and shows the image from headsrc.
						if(headfile.exists()){
							byte[] body = fileManager.readFile(headfile);
							Bitmap bitmap = BitmapFactory.decodeByteArray(body, 0, body.length);
							findhead.setImageBitmap(bitmap);
						}else{
							ImageLoader.getInstance().displayImage(userInfo.headsrc, findhead);
						}
					}
					followbtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The current label decides the request: 取消关注 unfollows and 添加关注
							// follows; any other label sends nothing.
							if(followbtn.getText().toString().equals("取消关注")){
								cancelFollow(oauth_token, oauth_token_secret, userInfo.uid);
							}else if(followbtn.getText().toString().equals("添加关注")){
								addFollow(oauth_token, oauth_token_secret, userInfo.uid);
							}
						}
					});
					messagebtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {	
							RongIM.getInstance().startPrivateChat(getActivity(), userInfo.uid, userInfo.uname);
						}
					});
				}
				// Returns false, so the tap is not reported as consumed.
				return false;
			}
		});
	}


	@Override
	public void onPause() {
		super.onPause();
		// The MapView gets the fragment's pause, resume and destroy calls so the map follows the
		// fragment's lifecycle.
		mapView.onPause();
	}

	@Override
	public void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only backButton is registered with this listener, so any other view is ignored.
		if(v == backButton){
			getActivity().onBackPressed();
		}		
	}

	/**
	 * Rebuilds markers from the stored UserInfo rows; these markers get no zIndex, and any sex
	 * other than 女 gets the man icon.
	 */
	private void loadLocalData(){
		userInfos = UserInfo.findAll();
		if(userInfos!=null){
			for(int i=0;i<userInfos.size();i++){
				if(!userInfos.get(i).sex.equals("女")){
					options = new MarkerOptions().position(new LatLng(userInfos.get(i).latitude,userInfos.get(i).longitude)).icon(manDescriptor);
				}else if(userInfos.get(i).sex.equals("女")){
					options = new MarkerOptions().position(new LatLng(userInfos.get(i).latitude,userInfos.get(i).longitude)).icon(womanDescriptor);
				}
				//在地图上添加Marker，并显示
				mBaiduMap.addOverlay(options);
			}
		}
		Log.e("userInfos", userInfos.size()+"");
	}

	/**
	 * Fetches nearby users, replaces their stored records and draws a marker for each, linking
	 * marker to list entry through zIndex.
	 */
	private void getNeighbors(String oauth_token,String oauth_token_secret, float latitude, float longitude, int distance,int limit) {
		HttpResClient.getNeighbors(oauth_token, oauth_token_secret, latitude, longitude, distance, limit, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// optString returns "" for a missing status, and Integer.parseInt("") throws
				// NumberFormatException.
				int result = Integer.parseInt(response.optString("status"));
				switch (result) {
				case 1:
					JSONArray jsonArray = response.optJSONArray("data");
					// The list starts afresh with each answer, as the map of a recreated view does.
					userInfos.clear();
					for(int i=0 ;i<jsonArray.length();i++){
						JSONObject  json = jsonArray.optJSONObject(i);
						UserInfoEntity entity = new UserInfoEntity();
						entity.parseJson(json);
						// Any stored record with the same uid is deleted before the fresh one is
						// saved, so the local table keeps one current row per user.
						UserInfo info = UserInfo.findPerson(entity.uid);
						if(info!=null){
							info.delete();
						}
						UserInfo info2 = new UserInfo(entity);
						info2.save();
						userInfos.add(info2);
						// Anyone not 女, an unset sex too, gets the man icon.
						if(!userInfos.get(i).sex.equals("女")){
							// zIndex(i) ties this marker to userInfos.get(i), the entry just added,
							// since the list was cleared when this response arrived.
							options = new MarkerOptions().position(new LatLng(userInfos.get(i).latitude,userInfos.get(i).longitude)).icon(manDescriptor).zIndex(i).anchor(0.5f, 1.0f);
						}else if(userInfos.get(i).sex.equals("女")){
							options = new MarkerOptions().position(new LatLng(userInfos.get(i).latitude,userInfos.get(i).longitude)).icon(womanDescriptor).zIndex(i).anchor(0.5f, 1.0f);
						}
						// The current user's own entry overrides the sex icon with the location
						// icon, anchored at its centre instead of bottom-centre like the pins.
						if(userInfos.get(i).uid.equals(uid)){
							options = new MarkerOptions().position(new LatLng(userInfos.get(i).latitude,userInfos.get(i).longitude)).icon(myDescriptor).zIndex(i).anchor(0.5f, 0.5f);
						}
						mBaiduMap.addOverlay(options);
					}
					break;
				default:
					// Any status other than 1 shows the server's info text and leaves the map
					// unchanged.
					Toast.makeText(getActivity(), response.optString("info"), Toast.LENGTH_SHORT).show();
					break;
				}
			};

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(getActivity(),"网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Loads the given user's latest run and writes it into userInfo and the popup's lastrun text.
	 */
	private void getLastTrain(String uid){
		HttpResClient.getLastTrain(oauth_token, oauth_token_secret, uid, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				int result = Integer.parseInt(response.optString("status"));
				switch (result) {
				case 1:
					JSONArray jsonArray = response.optJSONArray("data");
					// Only the first element of data is read, as the latest run.
					JSONObject jsonObject = jsonArray.optJSONObject(0);
					// Distance arrives in metres and is stored in km, e.g. "5230" gives 5.23;
					// Float.valueOf throws if the field is missing or not numeric.
					userInfo.lastdis = Float.valueOf(jsonObject.optString("distance")) / 1000;
					userInfo.lastpace = jsonObject.optString("pace");
					// avg_speed is in metres per second; times 3.6 gives km/h, e.g. 2.5 becomes
					// "9.00".
					userInfo.lastspeed = new DecimalFormat("0.00").format(jsonObject.optDouble("avg_speed") * 3.6);
					userInfo.lastenergy = jsonObject.optString("calories");
					lastrun.setText(userInfo.lastdis+"公里 /"+userInfo.lastpace+" /"+userInfo.lastspeed+"公里/小时");
					break;
				default:
					// Every status other than 1 is reported as no training data.
					Toast.makeText(getActivity(), "暂时无训练数据", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(getActivity(),"网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
			}
		});
	}

	//定位监听器
	private class MyLocationListener implements BDLocationListener{

		/**
		 * Updates the location dot with the fix's direction, then calls requestLocation to ask for
		 * the next fix.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix or a missing map view is ignored.
			if (location == null || mapView == null) {
				return;
			}
			MyLocationData locData = new MyLocationData.Builder()
			.accuracy(1000)
			.direction(location.getDirection())
			.latitude(location.getLatitude())
			.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			mLocationClient.requestLocation();

		}

	}

	/**
	 * Sends a follow request; Integer.valueOf throws NumberFormatException if uid is not numeric.
	 */
	private void addFollow(String oauth_token, String oauth_token_secret,String uid) {
		HttpResClient.addFollow(oauth_token, oauth_token_secret,
				Integer.valueOf(uid), new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							org.apache.http.Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						int result = Integer.parseInt(response
								.optString("status"));
						switch (result) {
						case 1:
							JSONObject jsonObject = response.optJSONObject("data");
							// The server's following and follower values are copied to userInfo
							// and stored through UpdataFollow.
							userInfo.following = jsonObject.optInt("following");
							userInfo.follower = jsonObject.optInt("follower");
							UserInfo.UpdataFollow(userInfo.following, userInfo.follower, userInfo.uid);
							// The label and toast follow the server's following value (1 or 0),
							// not the action that was requested; other values leave the label
							// unchanged.
							if(userInfo.following==1){
								followbtn.setText("取消关注");
								Toast.makeText(getActivity(), "关注成功",Toast.LENGTH_SHORT).show();
							}else if(userInfo.following==0){
								followbtn.setText("添加关注");
								Toast.makeText(getActivity(), "取消关注",Toast.LENGTH_SHORT).show();
							}
							break;
						default:
							Toast.makeText(getActivity(),response.optString("info"),Toast.LENGTH_SHORT).show();
							break;
						}

					};

					@Override
					public void onFailure(int statusCode,Header[] headers, Throwable throwable,JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,errorResponse);
						Toast.makeText(getActivity(),"网络不给力，请检查你的网络配置",Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Asks the server whether the current user follows uid, and sets the follow label to match
	 * without a success toast.
	 */
	private void checkFollowState(String oauth_token,
			String oauth_token_secret, String uid) {
		HttpResClient.checkFollowState(oauth_token, oauth_token_secret,
				Integer.valueOf(uid), new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							org.apache.http.Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						int result = Integer.parseInt(response
								.optString("status"));
						switch (result) {
						case 1:
							JSONObject jsonObject = response.optJSONObject("data");
							userInfo.following = jsonObject.optInt("following");
							userInfo.follower = jsonObject.optInt("follower");
							UserInfo.UpdataFollow(userInfo.following, userInfo.follower, userInfo.uid);
							// following 1 shows 取消关注 and 0 shows 添加关注; the click handler reads
							// this label to choose the next request.
							if(userInfo.following==1){
								followbtn.setText("取消关注");
							}else if(userInfo.following==0){
								followbtn.setText("添加关注");
							}
							break;
						default:
							// On a status other than 1 the label keeps its layout text, so the
							// click handler may send nothing.
							Toast.makeText(getActivity(),response.optString("info"),Toast.LENGTH_SHORT).show();
							break;
						}

					};

					@Override
					public void onFailure(int statusCode,Header[] headers, Throwable throwable,JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,errorResponse);
						Toast.makeText(getActivity(),"网络不给力，请检查你的网络配置",Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Sends an unfollow request; its reply is handled the same way as addFollow's, setting the
	 * label from the returned following value.
	 */
	private void cancelFollow(String oauth_token, String oauth_token_secret,String uid) {
		HttpResClient.cancelFollow(oauth_token, oauth_token_secret,Integer.valueOf(uid), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode,org.apache.http.Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				int result = Integer.parseInt(response
						.optString("status"));
				switch (result) {
				case 1:
					JSONObject jsonObject = response.optJSONObject("data");
					// The returned counts overwrite userInfo and the stored row for this uid.
					userInfo.following = jsonObject.optInt("following");
					userInfo.follower = jsonObject.optInt("follower");
					UserInfo.UpdataFollow(userInfo.following, userInfo.follower, userInfo.uid);
					if(userInfo.following==1){
						followbtn.setText("取消关注");
						Toast.makeText(getActivity(), "关注成功",Toast.LENGTH_SHORT).show();
					}else if(userInfo.following==0){
						followbtn.setText("添加关注");
						Toast.makeText(getActivity(), "取消关注",Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					Toast.makeText(getActivity(),response.optString("info"),Toast.LENGTH_SHORT).show();
					break;
				}

			};

			@Override
			public void onFailure(int statusCode,Header[] headers, Throwable throwable,JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable,errorResponse);
				// A network failure changes neither userInfo nor the label.
				Toast.makeText(getActivity(),"网络不给力，请检查你的网络配置",Toast.LENGTH_SHORT).show();
			}
		});
	}


}
