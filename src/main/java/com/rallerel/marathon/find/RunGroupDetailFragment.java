/*
 * Shows one run group: the header comes from the GroupEntity passed in (logo, name, creation
 * time), and view creation fires three requests with the stored OAuth token pair, for group info,
 * for membership and for one page of members. If the membership check answers status 1, the apply
 * button is hidden, and the member page fills a GridView through a new GridAdpater. Tapping apply
 * sends a join request; when that succeeds, the code joins the group in RongIM and opens its group
 * chat. The member entry opens ListFragment for the gid, and the header opens GroupDetailFragment.
 */
package com.rallerel.marathon.find;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallerel.marathon.ActionBarFragment;
import com.rallerel.marathon.adpater.GridAdpater;
import com.rallerel.marathon.controller.cache.FileManager;
import com.rallerel.marathon.entity.GroupEntity;
import com.rallerel.marathon.entity.UserInfoEntity;
import com.rallerel.marathon.http.HttpResClient;
import com.rallerel.marathon.message.GroupDetailFragment;
import com.rallerel.marathon.message.ListFragment;
import com.rallerel.marathon.widget.CircularImage;
import com.wisdom_china.masaike.R;

import io.rong.imkit.RongIM;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;
import roboguice.util.Strings;

/**
 * Detail screen for one run group. It needs the group passed to newInstance, since onViewCreated
 * reads it at once.
 */
public class RunGroupDetailFragment extends ActionBarFragment implements View.OnClickListener {
    
    private LatLng myLatLng;
    private GroupEntity groupEntity;
    /**
     * Sent as the "order" parameter of the member request.
     */
    private String order = "level";
    
    List<Map<String, Object>> items = new ArrayList<Map<String,Object>>();
    
    @InjectView(R.id.cover_user_photo)
    private CircularImage coverView;
    
    @InjectView(R.id.groupName)
    private TextView groupNameView;
    
    @InjectView(R.id.groupDis)
    private TextView groupDisView;
    
    @InjectView(R.id.toplayout)
    private LinearLayout toplayout;

    @InjectView(R.id.pouple)
    private TextView poupleView;
    
    @InjectView(R.id.createTime)
    private TextView createTime;
    
    @InjectView(R.id.applygroup)
    private TextView applygroup;
    
    @InjectView(R.id.allmerber)
    private TextView allmerber;
    
    /**
     * Found by id in onViewCreated rather than injected like the other views.
     */
    private GridView gridView;
    
    /**
     * The group is kept in the arguments, so a fragment recreated by the system has it again; the
     * location is a plain field, which nothing here reads.
     */
    public static RunGroupDetailFragment newInstance(GroupEntity groupEntity, LatLng myLatLng){
        
        RunGroupDetailFragment fragment = new RunGroupDetailFragment();
        Bundle args = new Bundle();
        // The key "group" must match the one read in onCreate. putSerializable requires
        // GroupEntity to be Serializable.
        args.putSerializable("group", groupEntity);
        fragment.setArguments(args);
        fragment.myLatLng = myLatLng;
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onViewCreated, so groupEntity is set before the view code reads it.
        // A fragment built without newInstance has no arguments, and this line then fails.
        groupEntity = (GroupEntity) getArguments().getSerializable("group");
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.find_groupdetail, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        titleview.setText("跑团");
        
        Drawable drawable = this.getResources().getDrawable(R.drawable.back);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        
        backButton.setCompoundDrawables(drawable, null, null, null);
        backButton.setOnClickListener(this);
        moreBtn.setText("");
        moreBtn.setCompoundDrawables(null, null, null, null);
        
        gridView = (GridView)view.findViewById(R.id.gridView);
        applygroup.setOnClickListener(this);
        allmerber.setOnClickListener(this);
        toplayout.setOnClickListener(this);
        
        // GroupEntity holds gid as a String; Integer.valueOf turns it into an int for these three
        // requests and throws NumberFormatException for non-numeric text before any request goes
        // out. Join sends the string as it is.
        getInfo(oauth_token, oauth_token_secret, Integer.valueOf(groupEntity.gid));
        // The three requests run at the same time and their responses can arrive in any order.
        // Each handler closes the controller's progress indicator on its own.
        checkJoined(oauth_token, oauth_token_secret, Integer.valueOf(groupEntity.gid));
        
        // limit and page are inherited fields; order is "level" unless changed.
        getMembers(oauth_token, oauth_token_secret, Integer.valueOf(groupEntity.gid), limit, order, page);
        
        if(Strings.notEmpty(groupEntity.logo)){
            
            File cacheDir = new FileManager().getCacheDir(FileManager.CACHE_IMAGE);
            // The cache file name is the last path segment of the logo URL, so ".../img/a1.png"
            // looks for "a1.png" in the image cache directory.
            File imgeFile = new File(cacheDir, groupEntity.logo.substring(groupEntity.logo.lastIndexOf("/") + 1));
            // A cached file is decoded from disk with the inherited fileManager; otherwise
            // ImageLoader loads the logo from its URL into the same view.
            if (imgeFile.exists()) {
                byte[] data = fileManager.readFile(imgeFile);
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                coverView.setImageBitmap(bitmap);
            } else {
                ImageLoader.getInstance().displayImage(groupEntity.logo, coverView);
            }
            
        }
        
        groupNameView.setText(groupEntity.name);
        groupDisView.setText("123米");
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // ctime counts seconds and is turned into milliseconds for formatting, so 90 becomes 90000
        // ms, 1 min 30 s after the epoch, shown in the device time zone. The long literal 1000l
        // makes the product long, so a seconds count above 2147483 does not overflow int.
        createTime.setText(sdf.format(groupEntity.ctime * 1000l));
    }
    
    public void onClick(View v) {
        if (v == backButton) {
            getActivity().onBackPressed();
        } else if (v == moreBtn){
            
        } else if (v == applygroup){
            // Joining goes through Join, whose success path also opens the group chat.
            Join(oauth_token, oauth_token_secret, groupEntity.gid);
        } else if (v == allmerber){
            
            Bundle nBundle = new Bundle();
            // ListFragment receives a title under "name" and the group id under "gid".
            nBundle.putString("name", "群团成员");
            nBundle.putString("gid", groupEntity.gid);
            ListFragment listFragment = ListFragment.newInstance(nBundle);
            controller.pushFragment(listFragment);
            
        } else if (v == toplayout){
            GroupDetailFragment groupDetailFragment = GroupDetailFragment.newInstance(groupEntity);
            controller.pushFragment(groupDetailFragment);
        }
    }
    
    private void getInfo(String oauth_token, String oauth_token_secret, int gid){
        RequestParams requestParams = new RequestParams();
        requestParams.put("oauth_token", oauth_token);
        requestParams.put("oauth_token_secret", oauth_token_secret);
        requestParams.put("gid", gid);
        
        HttpResClient.getGroupInfo(requestParams, new JsonHttpResponseHandler(){
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                super.onSuccess(statusCode, headers, object);
                
                // The status arrives as text and is parsed to an int before the switch. Both this
                // path and the failure path end by closing the progress indicator.
                int result = Integer.parseInt(object.optString("status"));
                switch(result) {
                case 1 :
                    
                    break;
                   default :
                       break;
                }
                
                controller.closeProgress();
            }
            
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(getActivity(), "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
                
                controller.closeProgress();
             }
        });
        
    }
    
    private void getMembers(String oauth_token, String oauth_token_secret, int gid, int limit, String order, int page){
        RequestParams requestParams = new RequestParams();
        requestParams.put("oauth_token", oauth_token);
        requestParams.put("oauth_token_secret", oauth_token_secret);
        requestParams.put("gid", gid);
        requestParams.put("limit", limit);
        requestParams.put("order", order);
        requestParams.put("page", page);
        
        HttpResClient.getMembers(requestParams, new JsonHttpResponseHandler(){
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                super.onSuccess(statusCode, headers, object);
                
                // A new adapter is built for every response and then set on the grid, so any
                // earlier member list is replaced rather than added to.
                GridAdpater gridAdpater = new GridAdpater(getActivity());
                
                int result = Integer.parseInt(object.optString("status"));
                switch(result) {
                 case 1 :
                     
                     JSONArray jsonArray = object.optJSONArray("data");
                     
                     // If "data" is missing or not an array, the empty adapter is still set, which
                     // clears the grid.
                     if(jsonArray != null) {
                     
                     for(int i = 0; i < jsonArray.length(); i++){
                         UserInfoEntity userInfoEntity = new UserInfoEntity();
                         // Each array element is parsed into its own UserInfoEntity, in server
                         // order.
                         userInfoEntity.parseJson(jsonArray.optJSONObject(i));
                         gridAdpater.dataSource.add(userInfoEntity);
                     }
                     
                     }
                     gridView.setAdapter(gridAdpater);
                     gridAdpater.notifyDataSetChanged();
                     
                     break;
                    default :
                        // For any status other than 1, the server's "info" text is shown as a
                        // toast.
                        Toast.makeText(getActivity(), object.optString("info"), Toast.LENGTH_SHORT).show();
                        break;
                 }
                
                controller.closeProgress();
            }
            
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(getActivity(), "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
                
                controller.closeProgress();
             }
        });
        
    }
    
    private void checkJoined(String oauth_token, String oauth_token_secret, int gid){
        RequestParams requestParams = new RequestParams();
        requestParams.put("oauth_token", oauth_token);
        requestParams.put("oauth_token_secret", oauth_token_secret);
        requestParams.put("gid", gid);
        
        HttpResClient.checkJoined(requestParams, new JsonHttpResponseHandler(){
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                super.onSuccess(statusCode, headers, object);
                
                int result = Integer.parseInt(object.optString("status"));
                switch(result) {
                case 1 :
                    
                    object.optJSONArray("data");
                    // Status 1 means the user is already a member, so the apply button is removed
                    // from the layout.
                    applygroup.setVisibility(View.GONE);
                    break;
                   default :
                       Toast.makeText(getActivity(), object.optString("info"), Toast.LENGTH_SHORT).show();
                       break;
                }
                controller.closeProgress();
            }
            
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(getActivity(), "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
                
                controller.closeProgress();
             }
        });
        
    }
    
    private void Join(String oauth_token, String oauth_token_secret, String gid){
        RequestParams requestParams = new RequestParams();
        requestParams.put("oauth_token", oauth_token);
        requestParams.put("oauth_token_secret", oauth_token_secret);
        requestParams.put("gid", gid);
        
        HttpResClient.joinGroup(requestParams, new JsonHttpResponseHandler(){
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                super.onSuccess(statusCode, headers, object);
                
                int result = Integer.parseInt(object.optString("status"));
                switch(result) {
                case 1 :
                    
                    object.optJSONArray("data");
                        
                        // The group is joined in RongIM with the same gid and name; a toast
                        // appears only from that call's success callback.
                        RongIM.getInstance().joinGroup(groupEntity.gid,groupEntity.name, new RongIM.OperationCallback() {

                            @Override
                            public void onSuccess() {
                                Toast.makeText(getActivity(), "加入成功", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(RongIM.OperationCallback.ErrorCode errorCode) {
                            }
                        });
                        // The group chat is opened right after the joinGroup call, without waiting
                        // for its callback, with controller.activity as the context.
                        RongIM.getInstance().startGroupChat(controller.activity, groupEntity.gid, groupEntity.name );
                    break;
                   default :
                       Toast.makeText(getActivity(), object.optString("info"), Toast.LENGTH_SHORT).show();
                       break;
                }
                controller.closeProgress();
            }
            
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(getActivity(), "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
                
                controller.closeProgress();
             }
        });
        
    }
    
}
