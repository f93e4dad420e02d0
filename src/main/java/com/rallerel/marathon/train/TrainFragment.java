/*
 * Records a run on a Baidu map: a start countdown, a once-a-second clock, location fixes filtered
 * into distance, average speed and pace, calories and per-kilometre posts, and the saved track.
 * MyLocationListener receives each fix and reads the shared running flag and timeUsedInsec, which
 * uiHandle's tick loop advances through addTimeUsed; fixes add to the track only once the
 * countdown has let timeUsedInsec rise above 0. Track data sits in index-aligned buffers that are
 * written as GPSLocation rows in batches during the run and at its end. At the end, endTrainInfo
 * also writes MilePost rows and pushes a ResultFragment with the totals. Pausing stops the clock
 * and starts a 10-minute MyCount that ends the run itself if the run is not resumed. Calories use
 * a speed-to-factor table that onViewCreated reads from an XML asset.
 */
package com.rallerel.marathon.train;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapLoadedCallback;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.rallerel.marathon.ActionBarFragment;
import com.rallerel.marathon.MainActivity;
import com.rallerel.marathon.controller.model.GPSLocation;
import com.rallerel.marathon.controller.model.MilePost;
import com.rallerel.marathon.controller.tools.MTLog;
import com.rallerel.marathon.entity.River;
import com.rallerel.marathon.personel.record.SummarizeFragment;
import com.wisdom_china.masaike.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@SuppressWarnings("deprecation")
public class TrainFragment extends ActionBarFragment implements OnClickListener, OnMapLoadedCallback {
    private boolean ispause;
    /**
     * Calorie factor per kilogram per minute, picked from speedsFactor by the current average
     * speed; it starts at 0, so no calories build up until an average speed falls inside the
     * table.
     */
    private double coefficient;
    private LocationClient mLocationClient;
    public Vibrator mVibrator;
    private PopupWindow notePop;
    public TextView speedView;
    public TextView paceView;
    public TextView energyView;
    public Button livebtn;
    public TextView downtimeView;
    public TextView gpsView;
    /**
     * Run seconds, counted only after the 5 s countdown and only while running. A value of 0 means
     * the countdown is still on or no run has begun, and the listener ignores fixes then.
     */
    private int timeUsedInsec;
    private String timeUsed;
    private boolean isstop;
    /**
     * timeUsedInsec at the last calorie update, so each update adds only the seconds since that
     * update.
     */
    private int oldtimeUsed;
    /**
     * Rows parsed from the asset; the listener's lookup reads them as speeds in descending order.
     */
    private List<River> speedsFactor;
    private LocationManager locationManager;
    private Dialog dialog;
    private List<Float> energySpeeds;
    /**
     * The status listener now registered with locationManager, kept so that isOPen and onDestroy
     * can remove it.
     */
    private GpsStatus.Listener gpsListener;
    /**
     * Turns Baidu location fixes into the run's track, totals and map drawing, sharing every
     * buffer and counter with the fragment.
     */
    public class MyLocationListener implements BDLocationListener {
		/**
		 * Shows and stores each fix. While running and past the countdown, it accepts the fix as a
		 * step or drops it, then updates totals, calories and batch saving; while not running, it
		 * only moves p1 and the map.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// 没有位置或地图时不处理
			if (location == null || mMapView == null) {
				return;
			}
			MyLocationData locData = new MyLocationData.Builder()
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// The last position goes to shared storage under "login" so that onViewCreated can
			// centre the map there the next time the screen opens.
			shareManager.storageObject(location.getLatitude(), "login", "latitude");
			shareManager.storageObject(location.getLongitude(), "login", "longitude");
			// The fix's accuracy radius is sorted into four labels, so 30 gives 给力 and 100 gives
			// 一般; a radius of exactly 0 matches no band and leaves the label as it was.
			if (location.getRadius() < 0) {
				gpsView.setText("GPS信号搜索中");
			} else if (location.getRadius() > 0 && location.getRadius() < 48) {
				gpsView.setText("GPS信号给力");
			} else if (location.getRadius() >= 48 && location.getRadius() < 163) {
				gpsView.setText("GPS信号一般");
			} else if (location.getRadius() >= 163) {
				gpsView.setText("GPS信号弱爆");
			}
			if (running) {
				// 如果运动时间不等于0
				if (timeUsedInsec != 0) {
					if (isFirstLoc) {
						// 第一次定位
						isFirstLoc = false;
						// The first fix of a run seeds p1 and one entry in each parallel buffer
						// (points, speeds, distances with 0, raduis, type, timestamps), so the
						// index-based saves line up; courses gets no entry here.
						p1 = p2 = new LatLng(location.getLatitude(),
								location.getLongitude());
						p1Time = timeUsedInsec;
						points.add(p2);
						speeds.add(location.getSpeed() + "");
						maxSpeed = 0;
						distances.add(0f);
						raduis.add(location.getRadius());
						olddis = newdis = 0;
						type.add(location.getLocType() + "");
						timestamps.add(location.getTime());
					} else {
						// 第二次或者后续定位
						if (location.getRadius() > 0
								&& location.getRadius() < 1000) {

							// Only fixes with a radius above 0 and under 1000 m reach this point.
							// Other fixes leave p1 as it is, so the next good fix is measured from
							// the last accepted point.
							p2 = new LatLng(location.getLatitude(), location.getLongitude());
							MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(p2);
							mBaiduMap.animateMapStatus(u);
							// An identical position adds nothing and leaves p1Time alone, so the
							// next step's time spans both fixes.
							if (p1.latitude == p2.latitude && p1.longitude == p2.longitude) {
								MTLog.e("添加的点" + points);
							} else {
								float dist = (float) DistanceUtil.getDistance(p1, p2) / 1000f;
								// dist is in kilometres. Moves of 1 m or less, and fixes whose
								// reported speed (in km/h) is negative or 10 m/s (36 km/h) or more
								// are rejected before the step-speed check.
								if (dist * 1000 > 1.0f && location.getSpeed() < 10 * 3.6f && location.getSpeed() >= 0f) {
									Log.e("step", p1.latitude + "," + p1.longitude + ";" + p2.latitude + "," + p2.longitude + ";" + dist + ":" + location.getRadius());
									// A step's speed in m/s is its metres over the run's seconds
									// since p1 was taken, as fixes come at no fixed spacing. Only
									// steps of 0.5 to 20 m/s are counted. A 30 m step in 10 s gives
									// 3 m/s and is kept, while a 300 m jump in 10 s gives 30 m/s
									// and is dropped as a fix error.
									float stepTime = timeUsedInsec - p1Time;
									// A stepTime of 0, as with two fixes in the same second, makes
									// this float division infinite; that fails the 20 m/s bound,
									// so the step is dropped.
									if (dist * 1000 / stepTime > 0.5f && dist * 1000 / stepTime < 20f) {
										distance = distance + dist;
										distances.add(dist);
										type.add(location.getLocType() + "");
										raduis.add(location.getRadius());
										// dis is the whole kilometres run so far; together with
										// olddis and newdis it detects a kilometre boundary
										// crossed by this step.
										int dis = (int) Math.floor(distance);
										newdis = (float) distance;
										// maxSpeed is still 0 from the first fix only before the
										// first accepted step, so that step seeds both the min and
										// max step speed; a flush of the buffers does not.
										if (maxSpeed == 0) {
											minSpeed = dist * 1000 / stepTime;
											maxSpeed = dist * 1000 / stepTime;
										}
										if (dist * 1000 / stepTime > maxSpeed) {
											maxSpeed = dist * 1000 / stepTime;
										}
										if (dist * 1000 / stepTime < minSpeed) {
											minSpeed = dist * 1000 / stepTime;
										}
										// With olddis 0.98 and a 0.05 km step, newdis is 1.03 and
										// dis is 1, so a post is stored at p2 with 0.98 and the
										// current clock text; a step that lands on exactly 1.00
										// stores none. The max and min stored are those of the
										// whole run so far, as nothing resets them at a kilometre.
										if (olddis < dis && newdis > dis) {
											mileages.add(p2);
											miledis.add(olddis);
											mileMaxspeed.add(maxSpeed);
											miletimes.add(time.getText().toString());
											mileMinspeed.add(minSpeed);
										}
										speeds.add(location.getSpeed() + "");
										timestamps.add(location.getTime());
										courses.add(location.getDirection() + "");
										points.add(p2);
										// Each accepted step draws a new polyline through the
										// whole buffer. After a flush empties points, lines start
										// again from the new buffer, while the older overlays stay
										// on the map.
										if (points.size() > 2) {
											OverlayOptions ooPolyline = new PolylineOptions().width(6).color(0xAA80FF00).points(points);
											mBaiduMap.addOverlay(ooPolyline);
										}
										// p1 and p1Time move only on accepted steps, so the
										// distance and time of a rejected fix fold into the next
										// accepted step.
										p1 = p2;
										p1Time = timeUsedInsec;
										olddis = newdis;
										OverlayOptions ooDot = new DotOptions().center(p2).radius(6).color(0xAA80FF00);
										mBaiduMap.addOverlay(ooDot);
									}
								}
							 }
						}
					}
					// With a point whatever the device's locale, as endTrainInfo reads energyView back.
					DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
					// 更新总跑步距离
					disView.setText(df.format(distance));
					// 点数为偶数时更新平均速度和配速
					if (points.size() % 2 == 0) {
						// averageSpeed is in m/s over the run and averagePace in s/km, shown as
						// km/h and min/km: 2 km in 600 s gives 3.33 m/s, shown as 12.00, and 300
						// s/km, shown as 5.00. This runs only when the buffer holds an even count,
						// which includes 0 right after a flush.
						averageSpeed = distance * 1000 / timeUsedInsec;
						if (distance == 0.0) {
							averagePace = 0.0;
							averageSpeed = 0.0;
						} else {
							averagePace = timeUsedInsec / distance;
							averageSpeed = distance * 1000 / timeUsedInsec;
						}
						speedView.setText(df.format(averageSpeed*3.6));
						paceView.setText(df.format(averagePace/60));
					}
					if (averageSpeed != 0.0) {
						
						// Rows are read from high to low speed: row i matches when speed[i+1] ≤
						// average < speed[i] and gives value[i]. An average above or equal to the
						// first row's speed, or below the last row's, keeps the old coefficient.
						// With speeds 5, 4, 3, an average of 4.5 takes row 0 and 3.2 takes row 1.
						for (int i = 0; i < speedsFactor.size() - 1; i++) {
							if (averageSpeed > speedsFactor.get(0).getSpeed())
								continue;
							if (averageSpeed < speedsFactor.get(speedsFactor.size() - 1).getSpeed())
								continue;
							if (averageSpeed < speedsFactor.get(i).getSpeed()
									&& averageSpeed >= speedsFactor.get(
											i + 1).getSpeed()) {
								coefficient = speedsFactor.get(i).getValue();
							}
						}
						Log.e("coefficient", coefficient + "");
						// Calories and the batch save both happen only when uid is set and the
						// average speed is nonzero.
						if (uid != null) {
							String tizhong = (String) shareManager.loadObject("login", "weight");
							float weight;
							// An empty stored weight falls back to 60 kg.
							if (tizhong.equals("")) {
								weight = 60.0f;
							} else {
								weight = Float.valueOf(tizhong);
							}

							// Calories grow by the minutes since the last update times weight
							// times coefficient: 10 s at 60 kg with a coefficient of 0.1 adds 10 ×
							// 60 / 60 × 0.1 = 1.0.
							energy = energy + (timeUsedInsec - oldtimeUsed) * weight / 60f * coefficient;
							energyView.setText(df.format(energy));
							oldtimeUsed = timeUsedInsec;
							// The buffer is saved at 200, 300 and later multiples of 100 points;
							// because the save empties it, the buffer next reaches 200 again. The
							// rows carry starttime as trainname and so join the rows endTrainInfo
							// saves. The other lists are read by the points index, which holds
							// because each list gets one entry per point.
							if (points.size() > 100 && points.size() % 100 == 0) {
								ActiveAndroid.beginTransaction();
								try {
									for (int i = 0; i < points.size(); i++) {
										GPSLocation gpsLocation = new GPSLocation();
										gpsLocation.trainname = starttime;
										gpsLocation.latitude = points.get(i).latitude;
										gpsLocation.longitude = points.get(i).longitude;
										gpsLocation.speed = Float.valueOf(speeds.get(i));
										gpsLocation.timestamp = timestamps.get(i);
										gpsLocation.trainInfo = distances.get(i);
										gpsLocation.raduis = raduis.get(i);
										gpsLocation.locationType = type.get(i);
										gpsLocation.save();
									}
									ActiveAndroid.setTransactionSuccessful();
								} finally {
									ActiveAndroid.endTransaction();
								}
								// p1 is kept, so tracking goes on from the last point; courses is
								// not among the lists saved or cleared.
								points.clear();
								timestamps.clear();
								raduis.clear();
								type.clear();
								speeds.clear();
								distances.clear();
							}
						}
					}
					 
				}
			} else {
				// Before the start and while paused, p1 and p1Time follow each fix. After a
				// resume, the first step is measured from the last fix seen during the pause, so
				// ground covered while paused is not counted.
				p1 = p2 = new LatLng(location.getLatitude(),location.getLongitude());
				p1Time = timeUsedInsec;
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(p2);
				if (!u.equals(null) && !mBaiduMap.equals(null)) {
					mBaiduMap.animateMapStatus(u);
				}
			
			}
			// Another fix is requested after each callback, on top of the 5 s scan span, so fixes
			// come at no fixed spacing.
			mLocationClient.requestLocation();
		}
	}
    /**
     * The map of mMapView, taken in onViewCreated and used for location data, camera moves and
     * track overlays.
     */
    BaiduMap mBaiduMap;
    // UI相关
    MapView mMapView = null;
    /**
     * Calories so far, shown in energyView and reset at the end of a run.
     */
    private double energy;
    /**
     * The 10-minute timer started on pause; it ends the run if it runs out.
     */
    private MyCount mc;    
    /**
     * The run's start as "yyyy-MM-dd HH:mm:ss", set 5 s after the start tap; every saved row and
     * the result use it as the run's name.
     */
    private String starttime;
    private String endtime;
    BitmapDescriptor mCurrentMarker;
    public MyLocationListener mMyLocationListener;
 
    private double averageSpeed;
    private double averagePace;
    public Button startRunbtn;
    public Button pauseRunbtn;
    public TextView time;
    public TextView disView;
    double distance = 0;//公里
 
    public LinearLayout runningView;
    private Animation pointanimation;
    public Button endRunbtn;
    /**
     * Seconds left in the start countdown. It reaches 0 and goes below once the clock runs, and
     * endTrainInfo treats a positive value as a run that never began.
     */
    private int downtime = 5;
    public SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
	public SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy年MM月dd日");
    /**
     * p1 is the last accepted point, from which the next step is measured; p2 is the latest usable
     * fix.
     */
    LatLng p1 ;
    LatLng p2 ;
    /** The run's seconds (timeUsedInsec) when p1 was taken. */
    private int p1Time;
    /**
     * Parallel buffers: entry i of points, speeds, distances, raduis, timestamps and type belong
     * to the same point, and they are saved and cleared together.
     */
    List<LatLng> points = new ArrayList<LatLng>();
    ArrayList<String> speeds = new ArrayList<String>();
    ArrayList<Float> distances = new ArrayList<Float>();
    ArrayList<Float> raduis =  new ArrayList<Float>();
    ArrayList<String> timestamps = new ArrayList<String>();
    /**
     * Gets one entry per accepted step only, not for the first fix.
     */
    ArrayList<String> courses = new ArrayList<String>();
    ArrayList<String> type = new ArrayList<String>();
    /**
     * Per-kilometre posts, aligned by index: location, distance before the crossing, run-wide max
     * and min step speed, and clock text.
     */
    ArrayList<LatLng> mileages = new ArrayList<LatLng>();
    ArrayList<Float> miledis = new ArrayList<Float>();
    ArrayList<Float> mileMaxspeed = new ArrayList<Float>();
    ArrayList<Float> mileMinspeed = new ArrayList<Float>();
    ArrayList<String> miletimes = new ArrayList<String>();
    /**
     * Fastest and slowest accepted step speeds in m/s.
     */
    private float maxSpeed = 0f;
    private float minSpeed;
    /**
     * Run distance in km after (newdis) and before (olddis) the latest accepted step.
     */
    private float newdis;
    private float olddis;
    /**
     * Whether the GPS provider was on at the last isOPen check; a run starts only if it was.
     */
    boolean isgps = false;
    /**
     * Set by the GPS status listener: 0 after a stop, 1 after the first fix, 2 after a start.
     */
    int gpsStauts = 0;
    
    boolean isFirstLoc = true;// 是否首次定位
    private MyLocationConfiguration.LocationMode mCurrentMode;
    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
    public int hour=0;
	public int minute=0;
	public int second=0;
	/**
	 * True while the clock counts and fixes add to the track; false before the start, while paused
	 * and after the end.
	 */
	public boolean running=false;
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is set up before any MapView is made. The MapView built here only keeps mMapView
		// non-null until onViewCreated puts the layout's own view in its place.
		SDKInitializer.initialize(this.getActivity().getApplicationContext());
		// Keeps the screen on so the run screen stays visible during a run.
		this.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mMapView = new MapView(getActivity(), new BaiduMapOptions());
		notePop = new PopupWindow();
		coefficient = 0;
		energySpeeds = new ArrayList<Float>();
		locationManager = (LocationManager)this.getActivity().getSystemService(Context.LOCATION_SERVICE);
	}
	 
	/**
	 * Message 1 ticks once per second and re-posts itself until onDestroy removes it. The clock
	 * advances only while running is set, so pausing keeps the loop alive but freezes the time.
	 */
	private Handler uiHandle = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// UI界面的更新等相关操作
			case 1:
				if(running){
					addTimeUsed();
					updateClockUI();
				}
				uiHandle.sendEmptyMessageDelayed(1,1000);
				break;

			}
		};
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_train, container, false);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Sets up the header buttons, loads the calorie table, puts the layout's map in place and
		// centres it, checks GPS and Wi-Fi, and starts location updates.
		super.onViewCreated(view, savedInstanceState);
		
		titleview.setText("训练");
		backButton.setText("");
		Drawable leftdrawable = getResources()
				.getDrawable(R.drawable.mule);
		 leftdrawable.setBounds(0,0,leftdrawable.getMinimumWidth(),leftdrawable.getMinimumHeight());
		backButton.setCompoundDrawables(leftdrawable, null, null, null);
		backButton.setOnClickListener(this);
		Drawable rightdrawable = getResources()
				.getDrawable(R.drawable.look_record);
		rightdrawable.setBounds(0,0,rightdrawable.getMinimumWidth(),rightdrawable.getMinimumHeight());
		moreBtn.setCompoundDrawables(rightdrawable, null, null, null);
		// The calorie table is loaded here, before any fix can reach the listener's lookup.
		speedsFactor = getRiversFromXml("sportsCaloriesFactor.xml");
		Log.e("速度的判断", speedsFactor.get(0).toString() + "," + speedsFactor.get(speedsFactor.size() - 1));
		moreBtn.setText("");
		moreBtn.setOnClickListener(this);
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		// The MapView built in onCreate, or the one of the view before, is released as the
		// layout's takes its place; onDestroy releases the last.
		mMapView.onDestroy();
		mMapView = (MapView) view.findViewById(R.id.bmapView);
		startRunbtn = (Button) view.findViewById(R.id.startRun);
		runningView = (LinearLayout) view.findViewById(R.id.running);
		pauseRunbtn = (Button) view.findViewById(R.id.parseRun);
		endRunbtn = (Button) view.findViewById(R.id.endRun);
		time = (TextView) view.findViewById(R.id.time);
		disView = (TextView) view.findViewById(R.id.distance);
		speedView = (TextView) view.findViewById(R.id.speedView);
		paceView = (TextView) view.findViewById(R.id.paceView);
		energyView = (TextView) view.findViewById(R.id.energy);
		livebtn = (Button) view.findViewById(R.id.live);
		gpsView = (TextView) view.findViewById(R.id.gps);
		downtimeView = (TextView) view.findViewById(R.id.downtime);
		livebtn.setOnClickListener(this);
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setTrafficEnabled(true);
		// Centres the map at zoom 16 on the last stored position, but only when both values are
		// stored and non-empty.
		if (shareManager.loadObject("login", "latitude") != null
				&& shareManager.loadObject("login", "longitude") != null) {
			if (!shareManager.loadObject("login", "latitude").toString()
					.equals("")
					&& !shareManager.loadObject("login", "longitude")
							.toString().equals("")) {
				Double latitude = Double.valueOf(shareManager.loadObject(
						"login", "latitude").toString());
				Double longitude = Double.valueOf(shareManager.loadObject(
						"login", "longitude").toString());
				Log.e("获取的经纬度:", latitude + "," + longitude);
				mBaiduMap.setMapStatus(MapStatusUpdateFactory
						.newMapStatus(new MapStatus.Builder().zoom(16)
								.target(new LatLng(latitude, longitude)).build()));
			}
		}
		
		// 检查gps是否开启

		isOPen(getActivity());
		// The client of the view before, if any, stops as this one takes its place.
		if (mLocationClient != null)
			mLocationClient.stop();
		mLocationClient = new LocationClient(this.getActivity()
				.getApplicationContext()); // 声明LocationClient类
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
		mLocationClient.start();
		mLocationClient.requestLocation();
		mVibrator = (Vibrator) this.getActivity().getApplicationContext()
				.getSystemService(Context.VIBRATOR_SERVICE);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度，默认值gcj02
		option.setNeedDeviceDirect(true);
		// Fixes arrive every 5000 ms, and more often with the listener's extra requests; the
		// listener's step speeds take the time between fixes.
		option.setScanSpan(5000);// 设置发起更新的频率
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		startRunbtn.setOnClickListener(this);
		pauseRunbtn.setOnClickListener(this);
		endRunbtn.setOnClickListener(this);
	}
	
	public void resetClick() {
	}

	/**
	 * Removes every overlay, so the drawn track lines and dots are gone.
	 */
	public void clearClick() {
		mBaiduMap.clear();
	}
	@Override
	public void onResume()
	{
		// The map view follows the fragment's resume and pause.
		mMapView.onResume();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	
	@Override
	public void onDestroy()
	{
		//退出时销毁定位
		mLocationClient.unRegisterLocationListener(mMyLocationListener);
		mLocationClient.stop();
		// Removes the listener that the last isOPen call registered.
		locationManager.removeGpsStatusListener(gpsListener);
		// The clock's ticks and a paused run's auto-end timer stop with the screen.
		uiHandle.removeMessages(1);
		if (mc != null)
			mc.cancel();
		//关闭定位图层
      	mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onMapLoaded() {

	}

	@Override
	public void onClick(View v) {

		// Back opens the side menu only on the idle screen, where the start button shows; during a
		// run the tap does nothing.
		if (v == backButton) {
			if (startRunbtn.getVisibility() == View.VISIBLE) {
				// 打开左侧菜单
				MainActivity.resideMenu.openMenu(0);
			} else {
				 startRunbtn.getVisibility();
			}

		}else if (v == moreBtn) {
			// The record summary opens only on the idle screen.
			if (startRunbtn.getVisibility() == View.VISIBLE) {

				SummarizeFragment summarizeFragment = new SummarizeFragment();
				controller.pushFragment(summarizeFragment);
			}

		} else if (v == startRunbtn) {
			// 耗时设置统一，开始流程
			
			isOPen(getActivity());
			// A run starts only if GPS was on at the check just made; otherwise isOPen has shown
			// its prompt.
			if(isgps){
				running=true;
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");     
				Date curDate = new Date(System.currentTimeMillis());
				Calendar ca = Calendar.getInstance();
				ca.setTime(curDate);
				// starttime is set 5 s ahead, the moment the countdown ends and the clock starts.
				ca.add(Calendar.SECOND, 5);
				starttime = formatter.format(ca.getTime());
				startRunbtn.setVisibility(View.GONE);
				runningView.setVisibility(View.VISIBLE);
				livebtn.setVisibility(View.GONE);
				// The tick loop from an earlier run keeps posting itself, so its pending tick is
				// removed before a new one is posted; this keeps a single loop running.
				uiHandle.removeMessages(1);
				startTime();
				downtimeView.setVisibility(View.VISIBLE);
				// 倒计时动画
				pointanimation = AnimationUtils.loadAnimation(getActivity(),
						R.anim.scale);
				pointanimation.setDuration(1000);
				downtimeView.startAnimation(pointanimation);
			}
			
		} else if (v == pauseRunbtn) {
			// The button's text holds the pause state, switching between 暂停 and 继续.
			if (pauseRunbtn.getText().equals("暂停")) {
				
				pauseRunbtn.setText("继续");
				// 显示暂停对应布局
				createPauseWindow(R.layout.pause_layout);
				notePop.showAtLocation(getView(), Gravity.TOP, 0, 0);
				// 600000 ms is 10 minutes, ticking each second; if the pause lasts that long,
				// MyCount.onFinish ends the run.
				mc = new MyCount(600000, 1000);
				mc.start();
				// 停止动画， 暂停计时
				
				running=false;
				stopTime();
				
			} else if (pauseRunbtn.getText().equals("继续")) {
				// 运动计时重新开始。
				running=true;
				// Resuming closes the popup and stops the auto-end timer; the clock picks up at
				// the next tick.
				notePop.dismiss();
				mc.cancel();
				pauseRunbtn.setText("暂停");
				
			}

		} else if (v == endRunbtn) {
			// Ending while paused closes the popup and its timer first.
			if (notePop.isShowing()) {
				notePop.dismiss();
				mc.cancel();
			}
			endTrainInfo();

			// These resets come after endTrainInfo because it reads downtime to tell a cancelled
			// countdown from a real run. Resetting downtime to 5 first would discard every run.
			timeUsedInsec = 0;
			downtime = 5;
		}else if(v==livebtn)
		{
			createDialog();
		}

	}

	/**
	 * Shows the live dialog from share_layout at the bottom; each of its three buttons only
	 * dismisses it.
	 */
	private void createDialog() {
		dialog = controller.createAppDialog(R.layout.share_layout, R.style.AvatarDialog, Gravity.BOTTOM);
		TextView text1View=(TextView) dialog.findViewById(R.id.text1);
		TextView text2View=(TextView) dialog.findViewById(R.id.text1);
		text1View.setText("直播");
		text2View.setText("请选择要直播到");
		TextView share1=(TextView) dialog.findViewById(R.id.share1);
		TextView share2=(TextView) dialog.findViewById(R.id.share2);
		TextView cancelbtn=(TextView) dialog.findViewById(R.id.cancel);
		dialog.show();
		share1.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		share2.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		cancelbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Builds a new popup for each pause, replacing notePop. It is neither focusable nor
	 * outside-touchable, so taps outside it still reach the fragment's views.
	 */
	public void createPauseWindow(int layout) {
		View view = LayoutInflater.from(getActivity()).inflate(layout, null);
		notePop = new PopupWindow( view,	LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		notePop.setAnimationStyle(R.style.AlertDialogAnimation);
		notePop.setOutsideTouchable(false);
		notePop.setFocusable(false);
	}
	
	/**
	 * Ends the run. A run ended during the countdown is discarded. Otherwise it saves kilometre
	 * posts and the rest of the track, passes the totals to ResultFragment, and resets the state.
	 */
	private void endTrainInfo(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		Calendar ts = Calendar.getInstance();
		ts.setTime(curDate);
		endtime = formatter.format(curDate);
	    // ts is cut to midnight of the end day, sent as trainDate.
	    ts.set(Calendar.HOUR_OF_DAY, 0);
	    ts.set(Calendar.SECOND, 0);
	    ts.set(Calendar.MINUTE, 0);
	    ts.set(Calendar.MILLISECOND, 0);
		DecimalFormat df=new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		// A positive downtime means the run ended during the countdown: nothing is saved, and only
		// the display, points and map are reset.
		if(downtime>0) {
			distance = 0;
			// 清空时间，重新计时
			second = 0;
			minute = 0;
			hour = 0;
			disView.setText(df.format(distance));
			time.setText("00:00:00");
			speedView.setText("0.00");
			paceView.setText("00'00'");
			energyView.setText("0.00");
			points.clear();
			running=false;
			clearClick();
			startRunbtn.setVisibility(View.VISIBLE);
			runningView.setVisibility(View.GONE);
			livebtn.setVisibility(View.GONE);
			downtimeView.setVisibility(View.GONE);
		}else{
			ActiveAndroid.beginTransaction();
			try {  
				long lastMiletime=0;
				for(int i=0;i<mileages.size();i++) {
					MilePost milepost = new MilePost();
					milepost.distance = miledis.get(i);
					milepost.latitude = mileages.get(i).latitude;
					milepost.longitude = mileages.get(i).longitude;
					milepost.trainName = starttime;
					milepost.mileName = "第" + (i + 1) + "公里";
					// miletimes hold the clock text "HH:mm:ss" from the moment each kilometre was
					// passed.
					String[] time = miletimes.get(i).split(":");
					Long milehour=Long.parseLong(time[0]);
					Long milemin=Long.parseLong(time[1]);
					Long milesec=Long.parseLong(time[2]);
					// miletime is the clock in seconds when this kilometre was passed; the
					// kilometre's own time is what it adds to the previous post's.
					long miletime=milehour*3600+milemin*60+milesec;
					// usedtime is the clock at this post in milliseconds.
					milepost.usedtime=(milehour*3600+milemin*60+milesec)*1000;
					// Posts at 00:05:00 and 00:10:30 give miletimes of 300 and 630, so kmtime is
					// 330 s, speed is 3600/330 ≈ 10.91 km/h and pace is 5.5 min/km.
					long kmtime=miletime-lastMiletime;
					lastMiletime=miletime;
					// Speed in km/h and pace in min/km over the kilometre.
					milepost.speed=3600f/kmtime;
					milepost.pace=kmtime/60f;
					// Step speeds are in m/s and paces in min/km: the slowest pace (maxPace) comes
					// from the slowest speed and the fastest pace (minPace) from the fastest speed.
					// A zero speed maps to a pace of 0 to avoid division by zero.
					if(mileMinspeed.get(i)!=0f)
					 milepost.maxPace =1000f/60f/mileMinspeed.get(i);
					else
						milepost.maxPace=0f;
					// A fastest step of 4 m/s gives a minPace of 1000/60/4 ≈ 4.17 min/km.
					if(mileMaxspeed.get(i)!=0f)
					 milepost.minPace =1000f/60f/mileMaxspeed.get(i);
					else
						milepost.minPace=0f;
					milepost.save();
				}
				ActiveAndroid.setTransactionSuccessful();
			}finally {
				ActiveAndroid.endTransaction();
			}
			// The points still buffered are saved under the same trainname as the batches flushed
			// during the run.
			ActiveAndroid.beginTransaction();
			try {
				for(int i=0;i<points.size();i++) {
					GPSLocation gpsLocation = new GPSLocation();
					gpsLocation.trainname = starttime;
					gpsLocation.latitude = points.get(i).latitude;
					gpsLocation.longitude = points.get(i).longitude;
					gpsLocation.speed = Float.valueOf(speeds.get(i));
					gpsLocation.timestamp = timestamps.get(i);
					gpsLocation.trainInfo = distances.get(i);
					gpsLocation.raduis = raduis.get(i);
					gpsLocation.locationType = type.get(i);
					gpsLocation.save();
				}
				ActiveAndroid.setTransactionSuccessful();
			}finally {
				ActiveAndroid.endTransaction();
			}
			points.clear();
			timestamps.clear();
			raduis.clear();
			type.clear();
			speeds.clear();
			distances.clear();
			Bundle nBundle = new Bundle();
			nBundle.putString("trainname",starttime);
			// 记录跑步距离
			nBundle.putFloat("distance", Float.valueOf(df.format(distance)));
			nBundle.putFloat("energy",
					Float.valueOf(energyView.getText().toString()));
			// Speed goes in m/s and pace in s/km, not in the km/h and min/km shown on screen.
			nBundle.putFloat("speed", (float) averageSpeed);
			nBundle.putString("runtime", time.getText().toString());
			nBundle.putFloat("pace", (float) averagePace);
			nBundle.putLong("trainDate", ts.getTime().getTime());
			nBundle.putString("starttime", starttime);
			nBundle.putString("endtime", endtime);
			nBundle.putFloat("maxSpeed", maxSpeed);
			nBundle.putFloat("minSpeed", minSpeed);
			ResultFragment resultFragment = ResultFragment.newInstance(nBundle);
			// 只要点击结束跑步就直接退出定位功能;
			distance = 0;
			// 清空时间，重新计时
			second = 0;
			minute = 0;
			hour = 0;
			disView.setText(df.format(distance));
			time.setText("00:00:00");
			speedView.setText("0.00");
			paceView.setText("00'00'");
			energyView.setText("0.00");
			points.clear();
			// The next run starts afresh: calories, average speed, first fix and kilometre markers.
			energy = 0;
			oldtimeUsed = 0;
			averageSpeed = 0;
			// With isFirstLoc set, the next run's first fix also zeroes maxSpeed, so that run's
			// min and max step speeds start afresh.
			isFirstLoc = true;
			mileages.clear();
			miledis.clear();
			miletimes.clear();
			mileMaxspeed.clear();
			mileMinspeed.clear();
			running=false;
			clearClick();
			// Location updates stop here; onViewCreated is where a client is started.
			mLocationClient.stop();
			startRunbtn.setVisibility(View.VISIBLE);
			runningView.setVisibility(View.GONE);
			livebtn.setVisibility(View.GONE);
			downtimeView.setVisibility(View.GONE);
			controller.pushFragment(resultFragment);
		}
	}
	/**
	 * Reads rows of speed and value from an asset XML into River objects, in file order.
	 */
	public List<River> getRiversFromXml(String fileName) {
		List<River> rivers = new ArrayList<River>();
		InputStream stream = null;
		// 创建解析器工厂
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// 从解析器工厂获得解析器
			DocumentBuilder db = factory.newDocumentBuilder();
			// 加载文档
			stream = getActivity().getResources().getAssets().open(fileName);
			Document document = db.parse(stream);
			Element element = document.getDocumentElement();
			// 获取sport标签内的所有factor标签节点
			NodeList nodeList = ((Element) element.getElementsByTagName("sport")
					.item(0)).getElementsByTagName("factor");
			Log.e("解析的长度", nodeList.getLength() + "");
			for (int i = 0; i < nodeList.getLength(); i++) {
				River river = new River();
				Element riverElement = (Element) nodeList.item(i);
				river.setSpeed(Float.valueOf(riverElement.getAttribute("speed")));
				river.setValue(Float
						.valueOf(riverElement.getAttribute("value")));
				rivers.add(river);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		} catch (ParserConfigurationException e2) {
			e2.printStackTrace();
		} finally {
			// 操作完毕后，释放资源
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return rivers;
	}

	/**
	 * Sets isgps from the GPS provider state. If GPS is off it prompts for location settings,
	 * otherwise it goes on to the Wi-Fi check. Each call registers a new GPS status listener in
	 * place of the one before; onDestroy removes it.
	 */
	public final void isOPen(final Context context) {
        isgps = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        
        GpsStatus.Listener listener = new GpsStatus.Listener() {
			
			@Override
			public void onGpsStatusChanged(int event) {
				// Each status event sets the label and gpsStauts: a start gives 2, a stop 0 and a
				// first fix 1.
				switch (event) {
				// 定位启动
				case GpsStatus.GPS_EVENT_STARTED:
					gpsView.setText("GPS正常");
					gpsStauts = 2;
					break;
				// 定位结束
				case GpsStatus.GPS_EVENT_STOPPED:
					gpsView.setText("GPS关");
					gpsStauts = 0;
					break;
				// 第一次定位
				case GpsStatus.GPS_EVENT_FIRST_FIX:
					gpsView.setText("GPS搜索中");
					gpsStauts = 1;
					break;
				}
			}
		};
		locationManager.removeGpsStatusListener(gpsListener);
		gpsListener = listener;
		locationManager.addGpsStatusListener(listener);
        
        
        if (!isgps) {
        	// Asks for GPS to be turned on; confirm opens the location settings.
        	dialog =controller.createAppDialog(R.layout.dialog_gps);
            dialog.findViewById(R.id.confirmBtn).setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                	dialog.dismiss();
                                	startActivityForResult(new Intent(
                							Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                }
                            });
            dialog.findViewById(R.id.cancelBtn).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        	dialog.dismiss();
                        }
                    });
            dialog.show();
            
            gpsView.setText("GPS关");
        }else{
        	gpsView.setText("GPS正常");
        	checkWifi(getActivity());
        }
    }

    /**
     * Counts Wi-Fi as on when it is enabled or enabling. Otherwise it reuses the dialog_gps layout
     * with Wi-Fi text, and confirm opens the Wi-Fi settings.
     */
    private void checkWifi(final Context context) {
    	WifiManager wm = (WifiManager) (context
				.getSystemService(Context.WIFI_SERVICE));
		boolean wifiState = false;
		if (wm != null) {
			int state = wm.getWifiState();
			if (state == WifiManager.WIFI_STATE_ENABLING
					|| state == WifiManager.WIFI_STATE_ENABLED) {
				wifiState = true;
			}
		}
        if (!wifiState) {
        	dialog =controller.createAppDialog(R.layout.dialog_gps);
        	TextView promptView=(TextView) dialog.findViewById(R.id.contentView);
        	TextView alertContentView = (TextView) dialog.findViewById(R.id.alter_content);
        	alertContentView.setText("Wifi服务未开启");
        	promptView.setText("开启Wifi服务,[马赛客]运动轨迹将更加准确");
            dialog.findViewById(R.id.confirmBtn).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                	dialog.dismiss();
                                	startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS),0);
                                }
            });
            dialog.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
							});
            dialog.show();
        }
	}

	/**
	 * 启动耗时更新
	 */
	private void startTime() {
		
		// The first tick comes one second after the start tap and then repeats itself.
		uiHandle.sendEmptyMessageDelayed(1, 1000);
	}

	/**
	 * 停止耗时
	 */
	private void stopTime() {

	}

	/**
	 * 更新clock显示
	 */
	private void updateClockUI() {
		
		// Parses the zero-padded parts and formats them back as HH:mm:ss, and shows the countdown
		// number. The time label's text is what kilometre posts and the result read.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		Date d1 = null;
		try {
			d1 = format.parse(getHour() + ":" + getMin() + ":" + getSec());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		downtimeView.setText(downtime + "");
		time.setText(format.format(d1) + "");
	}

	/**
	 * 耗时累加
	 */
	public void addTimeUsed() {
		// Each tick counts the countdown down. On the first four ticks after start, downtime goes
		// 4, 3, 2, 1 and the number animates; on the fifth it reaches 0, the view hides and
		// timeUsedInsec becomes 1, five seconds after the tap.
		downtime--;
		if (downtime > 0) {
			pointanimation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.scale);
			pointanimation.setDuration(1000);
			downtimeView.startAnimation(pointanimation);
		}
		timeUsed = getHour() + ":" + getMin() + ":" + getSec();
		if (downtime <= 0) {
			pointanimation.cancel();
			downtimeView.setVisibility(View.GONE);
			 
			timeUsedInsec++;
		}
	}
	public CharSequence getHour() {
		// Hours, minutes and seconds are padded to two digits: 3725 s gives "01", "02", "05".
		return timeUsedInsec / 3600 < 10 ? "0" + timeUsedInsec / 3600 : String
				.valueOf(timeUsedInsec / 3600);
	}

	public CharSequence getMin() {
		return (timeUsedInsec % 3600) / 60 < 10 ? "0"
				+ (timeUsedInsec % 3600) / 60 : String
				.valueOf((timeUsedInsec % 3600) / 60);
	}

	public CharSequence getSec() {
		int sec = timeUsedInsec % 60;
		return sec < 10 ? "0" + sec : String.valueOf(sec);
	}
	/* 定义一个倒计时的内部类 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

			// The pause outlasted the timer, so the popup closes and the run is saved as if 结束
			// were tapped.
			notePop.dismiss();
			endTrainInfo();
			// As after 结束: the next run starts from 0 s after its 5 s countdown.
			timeUsedInsec = 0;
			downtime = 5;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows the time left in minutes and seconds, so 545000 ms reads 9分钟5秒, in the
			// pauseView of the popup that createPauseWindow built.
			TextView pauseview = (TextView) notePop.getContentView()
					.findViewById(R.id.pauseView);
			pauseview.setText("暂停倒计时："+millisUntilFinished/1000/60 + "分钟" + (millisUntilFinished/1000)%60 + "秒");
			
		}
	}

}
