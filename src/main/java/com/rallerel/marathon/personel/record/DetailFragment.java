/*
 * Shows one recorded run, found by its name: it loads the run's GPS points, mile posts and summary
 * from local models, draws them on a Baidu map and fills the stat text views. onViewCreated does
 * all of this, so name must be set first, and it also uploads the run through saveTrain while its
 * isdel field is 0. Start, end and mile-post markers and the polyline go on the map at once.
 * Per-point dots are collected in overlayOptions and added by LiOverlayManager in onMapLoaded,
 * which then zooms to fit them. onClick routes the back, delete, share, date and curve views.
 */
package com.rallerel.marathon.personel.record;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.rallerel.marathon.ActionBarFragment;
import com.rallerel.marathon.controller.cache.ShareManager;
import com.rallerel.marathon.controller.model.GPSLocation;
import com.rallerel.marathon.controller.model.MilePost;
import com.rallerel.marathon.controller.model.TrainInfo;
import com.rallerel.marathon.http.HttpResClient;
import com.wisdom_china.masaike.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class DetailFragment extends ActionBarFragment implements View.OnClickListener , BaiduMap.OnMapLoadedCallback {
    MapView mMapView = null;
    BaiduMap mBaiduMap = null;
    public String name;
    boolean useDefaultIcon = false;
    /**
     * One LatLng per stored GPSLocation, in the order find returned them; it feeds the start and
     * end markers and the polyline.
     */
    List<LatLng> points = new ArrayList<LatLng>();
    List<WalkingRouteLine.WalkingStep> steps = new ArrayList<WalkingRouteLine.WalkingStep>();
    List<GPSLocation> gpsLocations = new ArrayList<GPSLocation>();
    List<MilePost> milePosts = new ArrayList<MilePost>();
    List<LatLng> mileages = new ArrayList<LatLng>();
    /**
     * Filled in onViewCreated and handed by reference to LiOverlayManager in onMapLoaded.
     */
    final List<OverlayOptions> overlayOptions = new ArrayList<OverlayOptions>();
    private String str;
    @InjectView(R.id.date)
    private TextView dateView;
    @InjectView(R.id.disView)
    private TextView disView;
    @InjectView(R.id.timeView)
    private TextView timeView;
    @InjectView(R.id.paceView)
    private TextView paceView;
    @InjectView(R.id.speedView)
    private TextView speedView;
    @InjectView(R.id.energyView)
    private TextView energyView;
    private String distance;
    private String pace;
    private String speed;
    private String energy;
    private String time;
    private MilePost milePost;
    @InjectView(R.id.curve)
    private TextView curveView;
    @InjectView(R.id.share)
    private TextView sharebtn;
    private PopupWindow notePop;
    ShareManager shareManager;

    /**
     * Call this before the view is created, because every lookup in onViewCreated uses name. A
     * name given in the arguments ("name") takes its place in onCreate and outlives a recreation.
     */
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            name = getArguments().getString("name");
        // The Baidu map SDK is initialised with the application context before the MapView below
        // is made.
        SDKInitializer.initialize(getActivity().getApplicationContext());
        // The flag is set on the host activity's window, not on this fragment's view.
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // This MapView is released and replaced in onViewCreated by the one from the layout.
        mMapView = new MapView(getActivity(), new BaiduMapOptions());
        shareManager=new ShareManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // titleview, backButton and moreBtn are inherited from ActionBarFragment; moreBtn is
        // turned into a text-only delete button.
        titleview.setText("");
        backButton.setOnClickListener(this);
        moreBtn.setVisibility(View.VISIBLE);
        moreBtn.setText("删除");
        moreBtn.setCompoundDrawables(null, null, null, null);
        moreBtn.setOnClickListener(this);
        sharebtn.setOnClickListener(this);
        dateView.setOnClickListener(this);
        curveView.setOnClickListener(this);
        // The MapView before, from onCreate or the view before, is released as this one takes its
        // place; onDestroy releases the last.
        mMapView.onDestroy();
        mMapView = (MapView) view.findViewById(R.id.mapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setTrafficEnabled(true);

        BitmapDescriptor endDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
        BitmapDescriptor startDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
        BitmapDescriptor mileDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.milepost);
        BitmapDescriptor pointDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.point_train);
        final GPSLocation gpsLocation = new GPSLocation();
        JSONArray json = new JSONArray();
        gpsLocations = gpsLocation.find(name);

        for (int i = 0; i < gpsLocations.size(); i++) {
            double geoLatitude = gpsLocations.get(i).latitude;
            double geoLongitude = gpsLocations.get(i).longitude;
            LatLng p = new LatLng(geoLatitude, geoLongitude);
            points.add(i, p);
            // Each point becomes the string "lat,lng,speed,timestamp,course", e.g.
            // "31.23,121.47,2.8,1500,90.0"; the array of these strings is the locations payload
            // for saveTrain.
            String location = gpsLocations.get(i).latitude + "," + gpsLocations.get(i).longitude + "," + gpsLocations.get(i).speed + "," + gpsLocations.get(i).timestamp + "," + gpsLocations.get(i).course;
            json.put(location);
            // The first point gets no dot, since the list holds only it at that moment; each later
            // point, the last one included, gets a centred dot for onMapLoaded.
            if (points.size() > 1)
                overlayOptions.add(new MarkerOptions().position(p)
                        .icon(pointDescriptor).anchor(0.5f, 0.5f));
        }
        milePosts = milePost.find(name);
        for (int i = 0; i < milePosts.size(); i++) {
            LatLng mile = new LatLng(milePosts.get(i).latitude, milePosts.get(i).longitude);
            mileages.add(mile);
        }
        // Only index 0 gets the start icon and the last index the end icon, so a single point
        // shows only the start marker; each marker also recentres the map on itself.
        for (int i = 0; i < points.size(); i++) {
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(points.get(i));
            OverlayOptions ooDot;
            if (i == 0) {
                ooDot = new MarkerOptions().position(points.get(i))
                        .icon(startDescriptor).anchor(0.5f, 1.0f);
                mBaiduMap.addOverlay(ooDot);
                mBaiduMap.animateMapStatus(u);
            } else if (i == points.size() - 1) {
                ooDot = new MarkerOptions().position(points.get(i))
                        .icon(endDescriptor).anchor(0.5f, 1.0f);
                mBaiduMap.addOverlay(ooDot);
                mBaiduMap.animateMapStatus(u);
            }
        }
        // Mile posts are anchored at their icon's bottom-right corner; each recentres the map, so
        // the last one wins until onMapLoaded's zoomToSpan.
        for (int i = 0; i < mileages.size(); i++) {
            MapStatusUpdate m = MapStatusUpdateFactory.newLatLng(mileages.get(i));
            OverlayOptions mDot = new MarkerOptions().position(mileages.get(i))
                    .icon(mileDescriptor).anchor(1f, 1.0f);
            mBaiduMap.addOverlay(mDot);
            mBaiduMap.animateMapStatus(m);
        }
         //绘制折线
        if (points.size() > 1) {
            OverlayOptions ooPolyline = new PolylineOptions().color(0xAA80FF00).points(points).width(8);
            mBaiduMap.addOverlay(ooPolyline);
        }
        mBaiduMap.setOnMapLoadedCallback(DetailFragment.this);

        TrainInfo trainInfo=TrainInfo.find(name);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (trainInfo!=null){
            String starttime = formatter.format(new Date(trainInfo.starttime));
            String endtime = formatter.format(new Date(trainInfo.endtime));
            // On success the handler marks the run with TrainInfo.update(name, 1). The upload
            // sends the distance times 1000 (5.25 becomes 5250) and the pace times 60 (5.5 becomes
            // 330).
            if (trainInfo.isdel==0) {
                saveTrain(oauth_token, oauth_token_secret, starttime, endtime, trainInfo.energy, trainInfo.distance * 1000, trainInfo.pace * 60, trainInfo.speed, trainInfo.maxSpeed, json.toString());
            }
        }
        if (trainInfo!=null){
            // Distance and pace show two decimals; the speed is scaled by 3.6 before display, e.g.
            // 2.5 shows as 9.00, and energy shows as stored.
            DecimalFormat df = new DecimalFormat("0.00");
            disView.setText(df.format(trainInfo.distance));
            timeView.setText(trainInfo.runtime);
            paceView.setText(df.format(trainInfo.pace));
            speedView.setText(df.format(trainInfo.speed*3.6));
            energyView.setText(trainInfo.energy + "");

        }

    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields, so only the exact instances wired in
        // onViewCreated are handled.
        if (v == backButton) {
            getActivity().onBackPressed();
        } else if (v == moreBtn) {
            final Dialog dialog = controller.createAppDialog(R.layout.failure_dialog);
            TextView submit = (TextView) dialog.findViewById(R.id.confirmBtn);
            TextView cancel = (TextView) dialog.findViewById(R.id.cancelBtn);
            TextView contentView = (TextView) dialog.findViewById(R.id.contentView);
            contentView.setText("你确定删除本次的跑步记录吗？");
            cancel.setVisibility(View.VISIBLE);
            submit.setText("确定");
            cancel.setText("取消");
            dialog.show();
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The record is looked up again at confirm time; if no TrainInfo exists, the
                    // shared-preferences file named after the run is cleared instead.
                    TrainInfo trainInfo=TrainInfo.find(name);
                    if (trainInfo!=null)
                        trainInfo.delete();
                    else
                        shareManager.sharedPref(name).edit().clear().commit();
                    dialog.dismiss();
                    // The dialog is dismissed before going back, so it doesn't outlive the
                    // fragment's screen.
                    getActivity().onBackPressed();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else if (v == sharebtn) {
            // A new popup is built on each tap and shown at the bottom of this fragment's root
            // view.
            createShareWindow(R.layout.share_layout);
            notePop.showAtLocation(getView(),
                    Gravity.BOTTOM, 0, 0);

        } else if (v == dateView) {
            MileageFragment mileageFragment=MileageFragment.newInstance(name);
            controller.pushFragment(mileageFragment);
        } else if (v == curveView) {
            // The speed is passed as the displayed text, already scaled by 3.6 and formatted with
            // two decimals.
            ValueLineChartFragment chartFragment=ValueLineChartFragment.newInstance(name,speedView.getText().toString());
            controller.pushFragment(chartFragment);
        }
    }

    /**
     * Each of the popup's three buttons only dismisses it; no sharing is done in this code.
     */
    public void createShareWindow(int layout) {
        View view = LayoutInflater.from(getActivity()).inflate(
                layout, null);
        notePop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        notePop.setAnimationStyle(R.style.AvatarDialog);
        notePop.setOutsideTouchable(true);
        notePop.setFocusable(true);
        TextView text1View = (TextView) view.findViewById(R.id.text1);
        TextView text2View = (TextView) view.findViewById(R.id.text1);
        text1View.setText("分享");
        text2View.setText("请选择要分享到的平台");
        TextView share1 = (TextView) view.findViewById(R.id.share1);
        TextView share2 = (TextView) view.findViewById(R.id.share2);
        Button cancelbtn = (Button) view.findViewById(R.id.cancel);


        share1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notePop.dismiss();
            }
        });
        share2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notePop.dismiss();
            }
        });

        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notePop.dismiss();
            }
        });
    }


    /**
     * Sends the run through HttpResClient.saveTrain. A status of "1" in the reply toasts the
     * server's info and marks the run by name with 1, any other status toasts a sync-failure
     * message, and a failed request toasts a network message. A missing or non-numeric status
     * makes parseInt throw a NumberFormatException inside the callback.
     */
    private void saveTrain(String oauth_token, String oauth_token_secret, String fromTime, String toTime, float calories, float distance, float pace, float avgSpeed, float maxSpeed, String locations) {
        HttpResClient.saveTrain(oauth_token, oauth_token_secret, fromTime, toTime, calories, distance, pace, avgSpeed, maxSpeed, locations, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                super.onSuccess(statusCode, headers, object);

                Log.e("--上传训练信息-->>", object.toString());
                int result = Integer.parseInt(object.optString("status"));
                switch (result) {
                    case 1:
                        Toast.makeText(controller.context, object.optString("info"), Toast.LENGTH_SHORT).show();
                        object.optJSONObject("data");
                        TrainInfo.update(name, 1);
                        Toast.makeText(controller.context, "同步训练数据成功", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(controller.context, "此次训练数据有问题，不能同步", Toast.LENGTH_SHORT).show();
                        break;
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, e, errorResponse);
                // The controller's context stays set if the fragment was detached before the
                // response arrived.
                Toast.makeText(controller.context, "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * Created in onMapLoaded.
     */
    private OverlayManager overlayManager;

    @Override
    public void onDestroy() {
        // Releases the layout's MapView, or the one made in onCreate if no view was ever created.
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onMapLoaded() {
        // A new manager is made on each load, and setData shares the overlayOptions list itself
        // rather than a copy.
        overlayManager = new LiOverlayManager(mBaiduMap);
        ((LiOverlayManager) overlayManager).setData(overlayOptions);
        overlayManager.addToMap();
        overlayManager.zoomToSpan();
    }

    /**
     * OverlayManager whose options are whatever list setData was last given; onMarkerClick returns
     * false, so marker clicks are not consumed.
     */
    public class LiOverlayManager extends OverlayManager {

        private List<OverlayOptions> optionsList = new ArrayList<OverlayOptions>();

        public LiOverlayManager(BaiduMap map) {
            super(map);
        }

        @Override
        public List<OverlayOptions> getOverlayOptions() {
            // An empty list until setData is called.
            return optionsList;
        }

        @Override
        public boolean onMarkerClick(Marker marker) {
            return false;
        }

        public void setData(List<OverlayOptions> data) {
            this.optionsList = data;
        }
    }
}
