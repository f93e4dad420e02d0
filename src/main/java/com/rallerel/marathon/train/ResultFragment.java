/*
 * Shows the outcome of a finished training run and lets the user save, delete or share it.
 * onViewCreated loads the run's stored GPS points and mile posts by the "trainname" argument and
 * draws them on a Baidu map. It also rounds the figures passed in the arguments and puts them in
 * the labels. onMapLoaded then fits the camera to the collected markers. The save button writes a
 * local TrainInfo record, adds the run to day, week and month SummarizedVO totals, and uploads it
 * through HttpResClient.saveTrain; the delete button removes the stored track. The fields set in
 * onViewCreated are read by onClick, Summaried and saveTrain, so the view must exist before any
 * button is handled.
 */
package com.rallerel.marathon.train;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.rallerel.marathon.ActionBarFragment;
import com.rallerel.marathon.CustomProgress;
import com.rallerel.marathon.controller.cache.ShareManager;
import com.rallerel.marathon.controller.model.GPSLocation;
import com.rallerel.marathon.controller.model.MilePost;
import com.rallerel.marathon.controller.model.SummarizedVO;
import com.rallerel.marathon.controller.model.TrainInfo;
import com.rallerel.marathon.entity.SummarizedEntity;
import com.rallerel.marathon.http.HttpResClient;
import com.wisdom_china.masaike.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * Listens to its own buttons through one onClick and registers itself as the map's load callback,
 * so the zoom-to-fit in onMapLoaded waits until the map can measure its bounds.
 */
public class ResultFragment extends ActionBarFragment implements View.OnClickListener, BaiduMap.OnMapLoadedCallback{
    @InjectView(R.id.speedView) private TextView speedView;
    @InjectView(R.id.paceView) private TextView paceView;
    @InjectView(R.id.timeView) private TextView timeView;
    @InjectView(R.id.disView) private TextView disView;
    @InjectView(R.id.energyView) private TextView energyView;
    @InjectView(R.id.share) private TextView shareBtn;
    private PopupWindow notePop;
    private Dialog dialog;
    private GPSLocation gpsLocation;
    private MilePost milePost;
    /**
     * Set once in onViewCreated, each rounded to two decimals; pace is stored after dividing the
     * argument by 60, while speed keeps the argument's scale and is only multiplied by 3.6 for
     * display.
     */
    private float distance, speed, pace, energy, minSpeed, maxSpeed;
    /**
     * time must be colon-separated hours, minutes and seconds for Summaried; starttime and endtime
     * must match yyyy-MM-dd HH:mm:ss for the save handler.
     */
    private String time, starttime, endtime;
    /**
     * Epoch milliseconds from the arguments, turned into the saved record's trainDate.
     */
    private Long trainDate;
    private TrainInfo train = new TrainInfo();
    private TrainInfo trainInfo;
    /**
     * Null whenever no progress dialog is open; showProgress and closeProgress keep it that way.
     */
    private CustomProgress mCustomProgress;
    MapView mMapView = null;
    BaiduMap mBaiduMap = null;
    /**
     * One LatLng per stored GPS location, in stored order; index 0 gets the start marker, the last
     * index the end marker, and all of them form the polyline.
     */
    List<LatLng> points = new ArrayList<LatLng>();
    List<LatLng> mileages = new ArrayList<LatLng>();
    ArrayList<String> speeds = new ArrayList<String>();
    ArrayList<String> distances = new ArrayList<String>();
    ArrayList<String> timestamps = new ArrayList<String>();
    /**
     * Filled by GPSLocation.find for this run's name; the list order decides the drawing order and
     * the order of entries in the uploaded locations string.
     */
    List<GPSLocation> gpsLocations = new ArrayList<GPSLocation>();
    List<MilePost> milePosts = new ArrayList<MilePost>();
    /**
     * Markers for every GPS point except the first; LiOverlayManager.setData keeps this same list,
     * so these markers are drawn only when onMapLoaded calls addToMap.
     */
    final List<OverlayOptions> overlayOptions = new ArrayList<OverlayOptions>();
    private LiOverlayManager overlayManager;
    /**
     * locations is a JSON array text whose entries are "latitude,longitude,speed,timestamp,course"
     * strings, one per GPS point, sent as the upload's track.
     */
    private String trainname, locations;
    ShareManager shareManager;
    /**
     * The bundle must carry every key read in onViewCreated, such as trainname, distance,
     * starttime, endtime, runtime, speed, pace, energy, maxSpeed, minSpeed, trainDate, speeds and
     * distances.
     */
    public static ResultFragment newInstance(final Bundle extras) {
        ResultFragment fragment = new ResultFragment();
        fragment.setArguments(extras);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Baidu SDK must be initialised before any MapView is built, which is why this comes
        // ahead of the MapView construction below.
        SDKInitializer.initialize(getActivity().getApplicationContext());
        // Keeps the activity's screen on while this fragment's window is shown.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mMapView = new MapView(getActivity(), new BaiduMapOptions());
        shareManager=new ShareManager(getActivity());
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must hold mapView and every view bound with @InjectView, since they are used
        // without null checks.
        return inflater.inflate(R.layout.fragment_result, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // The action bar is reused: the back button becomes the delete action and the more button
        // becomes the save action, both handled in onClick.
        titleview.setText("");
        backButton.setText("删除");
        backButton.setCompoundDrawables(null, null, null, null);
        backButton.setOnClickListener(this);
        moreBtn.setVisibility(View.VISIBLE);
        moreBtn.setText("保存");
        moreBtn.setCompoundDrawables(null, null, null, null);
        moreBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        // The MapView from the layout replaces the one built in onCreate, which is released here,
        // and all later map calls use this one; onDestroy releases it.
        mMapView.onDestroy();
        mMapView = (MapView) view.findViewById(R.id.mapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setTrafficEnabled(true);
        mBaiduMap.setOnMapLoadedCallback(this);
        trainname = getArguments().getString("trainname");
        gpsLocations =GPSLocation.find(trainname);
        //      画地图
        BitmapDescriptor endDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
        BitmapDescriptor startDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
        BitmapDescriptor mileDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.milepost);
        BitmapDescriptor pointDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.point_train);
        JSONArray json = new JSONArray();
        // One pass builds three things per GPS point: the LatLng in points, its JSON entry, and,
        // from the second point on, a marker for overlayOptions.
        for (int i = 0; i < gpsLocations.size(); i++) {
            LatLng point = new LatLng(gpsLocations.get(i).latitude, gpsLocations.get(i).longitude);
            // points starts empty, so index i equals the list size here and the call appends.
            points.add(i, point);
            String location = gpsLocations.get(i).latitude + "," +
                    gpsLocations.get(i).longitude + "," +
                    gpsLocations.get(i).speed + "," +
                    gpsLocations.get(i).timestamp + "," +
                    gpsLocations.get(i).course;
            json.put(location);
            // The size is checked after adding, so the first point is skipped; with three points,
            // markers are made for indexes 1 and 2 only.
            if (points.size() > 1) {
                OverlayOptions ooDot = new MarkerOptions().position(point).
                        icon(pointDescriptor).anchor(0.5f, 0.5f);
                overlayOptions.add(ooDot);
            }
        }
        //查询库中里程数据
        milePosts =MilePost.find(trainname);
        for (int i = 0; i < milePosts.size(); i++) {
            LatLng mileage = new LatLng(milePosts.get(i).latitude, milePosts.get(i).longitude);
            mileages.add(mileage);
        }
        //取出值 并格式化
        DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        // Each value is rounded to two decimals by formatting with "0.00" and parsing back, so the
        // fields, the labels, the saved record and the upload all carry the same rounded figure.
        // For example, 3.14159 becomes 3.14. The point is used whatever the device's locale.
        distance = Float.valueOf(df.format(getArguments().getFloat("distance")));
        starttime = getArguments().getString("starttime");
        endtime = getArguments().getString("endtime");
        time = getArguments().getString("runtime");
        speed = Float.valueOf(df.format((getArguments().getFloat("speed"))));
        // Pace is divided by 60 before rounding, so an argument of 330 becomes 5.5; saveTrain
        // later sends pace * 60, giving 330 back.
        pace = Float.valueOf(df.format(getArguments().getFloat("pace") / 60));
        energy = Float.valueOf(df.format(getArguments().getFloat("energy")));
        maxSpeed = Float.valueOf(df.format(getArguments().getFloat("maxSpeed")));
        minSpeed = Float.valueOf(df.format(getArguments().getFloat("minSpeed")));
        trainDate = getArguments().getLong("trainDate");

        speeds = getArguments().getStringArrayList("speeds");
        distances = getArguments().getStringArrayList("distances");
        // The JSON array is complete here because the GPS loop above has finished.
        locations = json.toString();
        disView.setText(distance + "");
        timeView.setText(time);
        paceView.setText(pace + "");
        // Only the label is scaled: a speed of 2.5 shows as "9.00", while the field keeps 2.5 for
        // the record, the summaries and the upload.
        speedView.setText(df.format(speed * 3.6f) + "");
        energyView.setText(energy + "");
        mileagepacket();
        // Each pass adds an overlay and pans the camera to that point, so the last pan wins; with
        // a single point only the start marker is drawn.
        for (int i = 0; i < points.size(); i++) {
            MapStatusUpdate u = MapStatusUpdateFactory
                    .newLatLng(points.get(i));
            OverlayOptions ooDot;
            if(i ==0 ){
                // Anchoring at (0.5, 1.0) puts the icon's bottom centre on the position, so the
                // pin's tip marks the spot.
                ooDot = new MarkerOptions().position(points.get(i)).
                        icon(startDescriptor).anchor(0.5f, 1.0f);
            }else if(i ==points.size()-1){
                ooDot = new MarkerOptions().position(points.get(i)).
                        icon(endDescriptor).anchor(0.5f, 1.0f);
            }else{
                // Intermediate points are plain dots in the same colour as the polyline.
                ooDot = new DotOptions().center(points.get(i)).radius(6)
                        .color(0xAA80FF00);
            }
            mBaiduMap.addOverlay(ooDot);
            // The zoom limits are the map's own, 21 (street) to 3 (country), on every pass.
            mBaiduMap.setMaxAndMinZoomLevel(21, 3);
            mBaiduMap.animateMapStatus(u);
        }
        // Mile posts are drawn after the track and also pan the camera, so when any exist the view
        // ends on the last mile post until onMapLoaded zooms to fit.
        for(int i=0;i<mileages.size();i++){
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mileages.get(i));
            OverlayOptions ooDot = new MarkerOptions().position(mileages.get(i)).
                    icon(mileDescriptor).anchor(0.5f, 0.5f);
            mBaiduMap.addOverlay(ooDot);
            mBaiduMap.animateMapStatus(u);
        }
        // A polyline needs at least two points, so a run with one or zero points gets no line.
        if (points.size() > 1) {
            OverlayOptions ooPolyline = new PolylineOptions().width(6)
                    .color(0xAA80FF00).points(points);
            mBaiduMap.addOverlay(ooPolyline);
        }
    }
    @Override
    public void onClick(View v) {
        // Delete removes only the stored GPS points for this name, then leaves the screen; no
        // TrainInfo is written on this path.
        if (v == backButton) {
            GPSLocation.delete(trainname);
            moreBtn.setText("");
            moreBtn.setCompoundDrawables(null, null, null, null);
            getActivity().onBackPressed();
        }else if(v == moreBtn){
            // The pattern must match the starttime and endtime strings passed in the arguments;
            // the parsed dates become epoch milliseconds on the record.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            TrainInfo info = new TrainInfo();
            info.trainname = trainname;
            info.distance = distance;
            Date startdate = null, enddate = null;
            try {
                 startdate = formatter.parse(starttime);
                 enddate = formatter.parse(endtime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            info.starttime = startdate.getTime();
            info.endtime = enddate.getTime();
            info.energy = energy;
            info.runtime = time;
            info.speed = speed;
            info.pace = pace;
            info.isdel = 0;
            info.maxSpeed =maxSpeed;
            info.minSpeed=minSpeed;
            info.trainDate=new Date(trainDate);
            // The local record is written before any upload, so it exists even if the upload is
            // skipped or fails; a successful upload later flags it through TrainInfo.update.
            info.save();
            //统计跑步记录
            Summaried();
            // The checks run in order (energy, then pace, then speed); the first zero shows its
            // toast and skips the upload, and distance is not checked.
            if (energy==0.0f){
                Toast.makeText(getActivity(),"卡路里为零",Toast.LENGTH_SHORT).show();
            }else if (pace==0.0f){
                Toast.makeText(getActivity(),"配速为零",Toast.LENGTH_SHORT).show();
            }else if (speed ==0.0f){
                Toast.makeText(getActivity(),"速度为零",Toast.LENGTH_SHORT).show();
            }else {
                // The upload multiplies distance by 1000 and pace by 60, reversing the earlier
                // division; a pace of 5.5 is sent as 330.
                saveTrain(oauth_token, oauth_token_secret, starttime, endtime,
                        energy, distance * 1000, pace * 60, speed, maxSpeed, locations);
            }
            moreBtn.setText("");
        } else if(v == shareBtn){
            // Share only opens the dialog; none of its buttons does anything beyond closing it.
            createDialog();
        }

    }
    @Override
    public void onDestroy() {
        // Releases the MapView taken from the layout in onViewCreated.
        mMapView.onDestroy();
        super.onDestroy();
    }
    @Override
    public void onMapLoaded() {
        // Runs once the map has loaded; the manager receives the overlayOptions list itself, adds
        // those markers and then zooms so that every one of them is in view.
        overlayManager = new LiOverlayManager(mBaiduMap);
        overlayManager.setData(overlayOptions);
        overlayManager.addToMap();
        overlayManager.zoomToSpan();
    }

    /**
     * The OverlayManager gets its overlays only from getOverlayOptions, so whatever list setData
     * stored is what addToMap draws and zoomToSpan fits.
     */
    public class LiOverlayManager extends OverlayManager {
        private List<OverlayOptions> optionsList = new ArrayList<OverlayOptions>();
        public LiOverlayManager(BaiduMap baiduMap) {
            super(baiduMap);
        }
        @Override
        public List<OverlayOptions> getOverlayOptions() {
            return optionsList;
        }
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Returning false leaves marker clicks unconsumed, so the map's default handling still
            // applies.
            return false;
        }
        public void setData(List<OverlayOptions> optionsList) {
            // The reference is kept as given, not copied, so later changes to the caller's list
            // show up on the next addToMap.
            this.optionsList = optionsList;
        }
    }
    private void createDialog(){
        // The controller builds a bottom-aligned dialog from share_layout; the dialog field is
        // replaced on each call.
        dialog = controller.createAppDialog(R.layout.share_layout, R.style.AvatarDialog, Gravity.BOTTOM);
        TextView text1View = (TextView) dialog.findViewById(R.id.text1);
        TextView text2View = (TextView) dialog.findViewById(R.id.text1);
        text1View.setText("分享");
        text2View.setText("请选择要分享到的平台");
        TextView share1 = (TextView) dialog.findViewById(R.id.share1);
        TextView share2 = (TextView) dialog.findViewById(R.id.share2);
        TextView cancelbtn = (TextView) dialog.findViewById(R.id.cancel);
        dialog.show();
        // Each of the three buttons simply dismisses the dialog.
        share1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        share2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    private void mileagepacket() {

    }
    private void Summaried(){
        // time must have at least three colon-separated numeric parts, or parsing throws;
        // "01:02:03" gives 1*3600 + 2*60 + 3 = 3723 seconds.
        String[] parts = time.split(":");
        int hour = Integer.parseInt(parts[0]);
        int min = Integer.parseInt(parts[1]);
        int sec = Integer.parseInt(parts[2]);
        long totalSec = hour * 3600 + min * 60 + sec;
        // The same calendar is reset for each period, and its local midnight, week start or month
        // start becomes that period's key in SummarizedVO.
        Calendar ca = Calendar.getInstance();
        //一天运动数据
        ca.setTime(new Date(System.currentTimeMillis()));
        ca.set(Calendar.HOUR_OF_DAY, 0);
        ca.set(Calendar.SECOND, 0);
        ca.set(Calendar.MINUTE, 0);
        ca.set(Calendar.MILLISECOND, 0);
        // One entity is reused for the day, week and month rows; each branch sets every field
        // before it is written, so values from the previous row do not carry over.
        SummarizedEntity summarizedEntity = new SummarizedEntity();
        // Type "1" is the day row, looked up by today's midnight in milliseconds and uid.
        SummarizedVO summarizedVO1=SummarizedVO.find("1", ca.getTime().getTime(), uid);
        Log.e("本天时间是",ca.getTime().toString());
        // An existing row is updated by adding this run's distance, calories and seconds, and
        // average speed is recomputed from the new totals. For example, 5 km in 1800 s plus 3 km
        // in 1200 s gives 8 * 1000 / 3000 ≈ 2.67.
        if (summarizedVO1 != null){
            summarizedEntity.date=ca.getTime();
            summarizedEntity.type = "1";
            summarizedEntity.distance = summarizedVO1.distance + Float.valueOf(distance);
            summarizedEntity.calories = summarizedVO1.calories + Float.valueOf(energy);
            summarizedEntity.timeUsed = summarizedVO1.timeUsed + totalSec;
            summarizedEntity.avgSpeed = summarizedEntity.distance*1000/summarizedEntity.timeUsed+"";
            // The row's maxSpeed is set to this run's maxSpeed, not compared with the stored one.
            summarizedEntity.maxSpeed = maxSpeed+"";
            summarizedEntity.isupLoad = 1;
            summarizedEntity.uid = uid;
            SummarizedVO.update(summarizedEntity, "1", ca.getTime().getTime(), uid);
        }else{
            // With no row yet, a new one takes this run's figures alone, using the run's own speed
            // as the average.
            summarizedEntity.date=ca.getTime();
            summarizedEntity.type="1";
            summarizedEntity.distance= Float.valueOf(distance);
            summarizedEntity.calories=Float.valueOf(energy);
            summarizedEntity.timeUsed=totalSec;
            summarizedEntity.avgSpeed=speed +"";
            summarizedEntity.maxSpeed = maxSpeed + "";
            summarizedEntity.isupLoad = 1;
            summarizedEntity.uid = uid;
            SummarizedVO sumInfo = new SummarizedVO(summarizedEntity);
            sumInfo.save();
        }
        //本周运动数据

        ca.setTime(new Date(System.currentTimeMillis()));
        ca.set(Calendar.HOUR_OF_DAY, 0);
        ca.set(Calendar.SECOND, 0);
        ca.set(Calendar.MINUTE, 0);
        ca.set(Calendar.MILLISECOND, 0);
        // Setting Monday as the first day before moving DAY_OF_WEEK keeps the jump inside the
        // Monday-first week.
        ca.setFirstDayOfWeek(Calendar.MONDAY);
        ca.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY); //周一
        // The week key is midnight on the Monday of the current Monday-first week, so a
        // Sunday's run counts in the week that ends that day.
        SummarizedVO summarizedVO2=SummarizedVO.find("2", ca.getTime().getTime(), uid);//本周首天
        Log.e("本周首天",ca.getTime().toString());
        // The week row (type "2") is merged or created exactly like the day row above.
        if (summarizedVO2 != null){
            summarizedEntity.date=ca.getTime();
            summarizedEntity.type = "2";
            summarizedEntity.distance=summarizedVO2.distance+Float.valueOf(distance);
            summarizedEntity.calories=summarizedVO2.calories+Float.valueOf(energy);
            summarizedEntity.timeUsed=summarizedVO2.timeUsed+totalSec;
            summarizedEntity.avgSpeed=summarizedEntity.distance*1000/summarizedEntity.timeUsed+"";
            summarizedEntity.maxSpeed = maxSpeed + "";
            summarizedEntity.isupLoad = 1;
            summarizedEntity.uid = uid;
            SummarizedVO.update(summarizedEntity, "2", ca.getTime().getTime(), uid);
        }else{
            summarizedEntity.date=ca.getTime();
            summarizedEntity.type="2";
            summarizedEntity.distance= Float.valueOf(distance);
            summarizedEntity.calories=Float.valueOf(energy);
            summarizedEntity.timeUsed=totalSec;
            summarizedEntity.avgSpeed=speed +"";
            summarizedEntity.maxSpeed = maxSpeed+"";
            summarizedEntity.isupLoad = 1;
            summarizedEntity.uid = uid;
            SummarizedVO sumInfo = new SummarizedVO(summarizedEntity);
            sumInfo.save();
        }
        //本月月初开始
        ca.setTime(new Date(System.currentTimeMillis()));
        ca.set(Calendar.HOUR_OF_DAY, 0);
        ca.set(Calendar.SECOND, 0);
        ca.set(Calendar.MINUTE, 0);
        ca.set(Calendar.MILLISECOND, 0);
        // Day 1 at midnight is the month key for type "3", merged or created the same way.
        ca.set(Calendar.DAY_OF_MONTH, 1);
        Log.e("本月首天",ca.getTime().toString());
        SummarizedVO summarizedVO3=SummarizedVO.find("3", ca.getTime().getTime(), uid);//本月首天
        if (summarizedVO3 != null){
            summarizedEntity.date=ca.getTime();
            summarizedEntity.type = "3";
            summarizedEntity.distance=summarizedVO3.distance+Float.valueOf(distance);
            summarizedEntity.calories=summarizedVO3.calories+Float.valueOf(energy);
            summarizedEntity.timeUsed=summarizedVO3.timeUsed+totalSec;
            summarizedEntity.avgSpeed=summarizedEntity.distance*1000/summarizedEntity.timeUsed+"";
            summarizedEntity.maxSpeed = maxSpeed + "";
            summarizedEntity.isupLoad = 1;
            summarizedEntity.uid = uid;
            SummarizedVO.update(summarizedEntity, "3", ca.getTime().getTime(), uid);
        }else{
            summarizedEntity.date=ca.getTime();
            summarizedEntity.type="3";
            summarizedEntity.distance= Float.valueOf(distance);
            summarizedEntity.calories=Float.valueOf(energy);
            summarizedEntity.timeUsed=totalSec;
            summarizedEntity.avgSpeed=speed+"";
            summarizedEntity.maxSpeed = maxSpeed+"";
            summarizedEntity.isupLoad = 1;
            summarizedEntity.uid = uid;
            SummarizedVO sumInfo = new SummarizedVO(summarizedEntity);
            sumInfo.save();
        }

    }
    /**
     * Shows a progress dialog and posts the run. On success, status 1 marks the local record
     * uploaded and any other status just shows the server's info text. Both success and failure
     * close the progress dialog and leave the screen.
     */
    private void saveTrain(String oauth_token, String oauth_token_secret, String fromTime, String toTime, float calories,
                           float distance, float pace, float avgSpeed, float maxSpeed, String locations){
        showProgress("保存数据中....");
        HttpResClient.saveTrain(oauth_token, oauth_token_secret, fromTime, toTime, calories,
                distance, pace, avgSpeed, maxSpeed, locations, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                        super.onSuccess(statusCode, headers, object);
                        // A missing or non-numeric status makes parseInt throw before the progress
                        // dialog is closed.
                        int result = Integer.parseInt(object.optString("status"));
                        switch (result){
                            case 1:
                                TrainInfo.update(trainname, 1);
                                Toast.makeText(getActivity(), object.optString("info"), Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(getActivity(), object.optString("info"), Toast.LENGTH_SHORT).show();
                                break;
                        }
                        closeProgress();
                        getActivity().onBackPressed();
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, e, errorResponse);
                        Toast.makeText(getActivity(), "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
                        closeProgress();
                        getActivity().onBackPressed();
                    }
                });
    }
    /**
     * Closes the progress dialog when run, for callers that post it to a thread or handler.
     */
    private class LoadMainTask implements Runnable {
        public void run() {
            closeProgress();
        }
    }
    /**
     * Creates the dialog on the first call or after closeProgress, and otherwise reuses the open
     * one with the new message.
     */
    public void showProgress(String msg) {
        if (mCustomProgress == null) {
            mCustomProgress = CustomProgress.show(getActivity(), msg, false, null);
        }else{
            mCustomProgress.setMessage(msg);
            mCustomProgress.show();
        }
    }
    /**
     * Nulling the field after dismissing lets the next showProgress build a fresh dialog, and
     * makes repeated calls harmless.
     */
    public void closeProgress() {
        if (mCustomProgress != null) {
            mCustomProgress.dismiss();
            mCustomProgress = null;
        }
    }
}
