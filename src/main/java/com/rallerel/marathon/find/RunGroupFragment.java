/*
 * Lists run groups near a stored location. onViewCreated reads longitude and latitude from the
 * "login" entry of shareManager, clears the adapter and requests groups within a distance of 1000.
 * Each returned item is parsed into a GroupEntity, added to GroupAdpater and shown in groupList.
 * Tapping a row pushes RunGroupDetailFragment for that group, passing along the adapter's
 * myLatLng.
 */
package com.rallerel.marathon.find;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rallerel.marathon.ActionBarFragment;
import com.rallerel.marathon.Controller;
import com.rallerel.marathon.adpater.GroupAdpater;
import com.rallerel.marathon.entity.GroupEntity;
import com.rallerel.marathon.http.HttpResClient;
import com.wisdom_china.masaike.R;

import javax.inject.Inject;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class RunGroupFragment  extends ActionBarFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Injected by the dependency injector and used to push the detail fragment.
     */
    @Inject
    Controller controller;
    
    private GroupAdpater groupAdpater;
    
    @InjectView(R.id.grouplist)
    public ListView groupList;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The adapter is created once per fragment instance, with the uid current at that moment,
        // and it survives view recreation.
        groupAdpater = new GroupAdpater(getActivity(), uid);
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.find_rungroup, container, false);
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
        
        // Each stored value is turned to text and parsed as a Float, so it must hold a decimal
        // number or Float.valueOf throws NumberFormatException. The results go into the inherited
        // longitude and latitude fields that getNeighbors sends.
        longitude = Float.valueOf(shareManager.loadObject("login", "longitude").toString());
        latitude = Float.valueOf(shareManager.loadObject("login", "latitude").toString());
        
        // The adapter outlives the view, so without this clear, coming back to the screen would
        // add every group again after the old ones.
        groupAdpater.dataSource.clear();
        // The search radius is fixed at 1000, around the stored coordinates read above.
        getNeighbors(1000);
        groupList.setOnItemClickListener(this);
    }
    
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes dataSource directly because the list adds no header rows.
            RunGroupDetailFragment runGroupDetailFragment = RunGroupDetailFragment.newInstance(groupAdpater.dataSource.get(position), groupAdpater.myLatLng);
            controller.pushFragment(runGroupDetailFragment);
        
    }
    
    public void onClick(View v) {
        if(v == backButton) {
            this.getActivity().onBackPressed();
        } 
        
    }
    
    private void getNeighbors(int distance){
        RequestParams requestParams = new RequestParams();
        requestParams.put("oauth_token", oauth_token);
        requestParams.put("oauth_token_secret", oauth_token_secret);
        requestParams.put("latitude", latitude);
        requestParams.put("longitude", longitude);
        requestParams.put("distance", distance);
        // limit is inherited; no page parameter is sent, so only the first page of nearby groups
        // is requested.
        requestParams.put("limit", limit);
        
        HttpResClient.getNeighbors(requestParams, new JsonHttpResponseHandler(){
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                super.onSuccess(statusCode, headers, object);
                
                int result = Integer.parseInt(object.optString("status"));
                switch(result) {
                 case 1 :
                     
                     JSONArray jsonArray = object.optJSONArray("data");
                     for(int i = 0; i < jsonArray.length(); i++){
                         GroupEntity groupEntity = new GroupEntity();
                         groupEntity.parseJson(jsonArray.optJSONObject(i));
                         groupAdpater.dataSource.add(groupEntity);
                     }
                     // The adapter is attached only after the whole array has been added, and then
                     // refreshed.
                     groupList.setAdapter(groupAdpater);
                     groupAdpater.notifyDataSetChanged();
                     
                     break;
                    default :
                        Toast.makeText(getActivity(), object.optString("info"), Toast.LENGTH_SHORT).show();
                        break;
                 }
            }
            
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A failed request leaves the list empty and shows a network-error toast.
                Toast.makeText(getActivity(), "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
                
             }
        });
        
    }
}
