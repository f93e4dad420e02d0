/*
 * Shows one nearby runner's profile: photo, name, distance from me and the figures of their last
 * run, with buttons to start a chat and to follow or unfollow. newInstance packs the runner entity
 * and my coordinates into the arguments and onCreate reads them back, so the fragment must be
 * built through it. onViewCreated loads the runner's UserInfo by uid and fills the views from it.
 * After that, each follow request keeps that UserInfo, its stored copy (through UpdataFollow) and
 * the follow button's label in step. The label is also the state that onClick reads to choose
 * between adding and cancelling a follow.
 */
package com.rallerel.marathon.find;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallerel.marathon.ActionBarFragment;
import com.rallerel.marathon.controller.cache.FileManager;
import com.rallerel.marathon.controller.model.UserInfo;
import com.rallerel.marathon.entity.GroupEntity;
import com.rallerel.marathon.entity.UserInfoEntity;
import com.rallerel.marathon.http.HttpResClient;
import com.rallerel.marathon.widget.CircularImage;
import com.wisdom_china.masaike.R;

import io.rong.imkit.RongIM;

import java.io.File;
import java.text.DecimalFormat;

import org.apache.http.Header;
import org.json.JSONObject;

import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class FindDetailFragment extends ActionBarFragment {

    /**
     * The runner and my position go into the arguments, so a fragment recreated by the system has
     * them again.
     */
    public static FindDetailFragment newInstance(UserInfoEntity userInfoentity, LatLng myLatLng) {
        FindDetailFragment findDetailFragment = new FindDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("user", userInfoentity);
        // LatLng is stored as a two-element array with latitude first, and onCreate rebuilds it in
        // the same order.
        args.putDoubleArray("myLatLng", new double[] {myLatLng.latitude, myLatLng.longitude});
        findDetailFragment.setArguments(args);
        return findDetailFragment;
    }


    public FindDetailFragment() {
    }

    //个人信息实体映射
    private UserInfo userInfo;

    /**
     * My position from the arguments, used as the other end of the distance shown in disView.
     */
    private LatLng myLatLng;

    public GroupEntity groupEntity;

    //附近的好友
    public UserInfoEntity userInfoEntity;

    @InjectView(R.id.user_photo)
    private CircularImage user_photoView;
    @InjectView(R.id.sex)
    private ImageView sexView;
    @InjectView(R.id.uname)
    private TextView unameView;
    @InjectView(R.id.disView)
    private TextView lastdisView;
    @InjectView(R.id.timeView)
    private TextView timeView;
    @InjectView(R.id.paceView)
    private TextView paceView;
    @InjectView(R.id.speedView)
    private TextView speedView;
    @InjectView(R.id.energyView)
    private TextView energyView;
    @InjectView(R.id.send)
    private TextView sendView;
    @InjectView(R.id.follow)
    private TextView followBtn;
    @InjectView(R.id.dis)
    private TextView disView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when the fragment was made by newInstance; with the bare
        // constructor it is null and this line fails.
        userInfoEntity = (UserInfoEntity) getArguments().getSerializable("user");
        double[] at = getArguments().getDoubleArray("myLatLng");
        myLatLng = new LatLng(at[0], at[1]);
    }

    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.find_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleview.setText("");
        Drawable drawable = getResources().getDrawable(R.drawable.back);
        // 必须设置图片大小，否则不显示
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        backButton.setCompoundDrawables(drawable, null, null, null);
        backButton.setOnClickListener(this);
        // The more button is stripped of text and icon, so this screen shows no action there.
        moreBtn.setText("");
        moreBtn.setCompoundDrawables(null,null,null,null);
        // Every later step reads this UserInfo rather than the passed entity, except the chat,
        // which uses the entity's uid and uname.
        userInfo = UserInfo.findPerson(userInfoEntity.uid);

        //检查时候已经关注了此人
        checkFollowState(userInfo.uid);
        // The photo is looked up in the image cache under the last path segment of headsrc, so
        // a/b/c.png gives c.png; a headsrc with no slash uses the whole string, because
        // lastIndexOf returns -1. A cached file is decoded directly; otherwise ImageLoader fetches
        // the URL.
        if(Strings.notEmpty(userInfo.headsrc)){
            File cacheDir = new FileManager().getCacheDir(FileManager.CACHE_IMAGE);
            File imgeFile = new File(cacheDir, userInfo.headsrc.substring(userInfo.headsrc.lastIndexOf("/")+1));
            if(imgeFile.exists()){
                byte[] data =fileManager.readFile(imgeFile);
                // decodeByteArray returns null for bytes it cannot decode, which leaves the photo
                // view empty.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                user_photoView.setImageBitmap(bitmap);
            }else{
                ImageLoader.getInstance().displayImage(userInfo.headsrc, user_photoView);
            }
        }
        userInfo.sex.equals("男");
        unameView.setText(userInfo.uname);
        LatLng userLatLng = new LatLng(userInfo.latitude,userInfo.longitude);
        DecimalFormat df =   new   DecimalFormat( "0.00");
        // DistanceUtil measures between the runner and my position, and the "0.00" pattern keeps
        // two decimals, so 1234.5 shows as 1234.50.
        disView.setText("距离：" + df.format(DistanceUtil.getDistance(userLatLng, this.myLatLng)));

        // The stored following flag sets the first label; the checkFollowState reply, handled in a
        // callback, may overwrite it later.
        if(userInfo.following==1) {
            followBtn.setText("取消关注");
        }else{
            followBtn.setText("添加关注");
        }
        // Missing run values fall back to placeholders: a dashed time, and 0.0 for speed, pace and
        // energy; lastdis is shown as it is.
        if(userInfo.lasttime!=null){
            timeView.setText(userInfo.lasttime);
        } else {
            timeView.setText("--:--:--");
        }
        lastdisView.setText(userInfo.lastdis + "");
        if(userInfo.lastspeed!=null){
            speedView.setText(userInfo.lastspeed);
        } else {
            speedView.setText("0.0");
        }
        if(userInfo.lastpace!=null){
            paceView.setText(userInfo.lastpace);
        } else {
            paceView.setText("0.0");
        }
        if(userInfo.lastenergy!=null){
            energyView.setText(userInfo.lastenergy);
        } else {
            energyView.setText("0.0");
        }

        sendView.setOnClickListener(this);
        followBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            getActivity().onBackPressed();
        } else if (v == moreBtn) {

        } else if (v == sendView) {
            Log.e("获取的getActivity", ""+getActivity());
            // The chat opens with the entity's uid and uname, not with the reloaded UserInfo.
            RongIM.getInstance().startPrivateChat(getActivity(), userInfoEntity.uid, userInfoEntity.uname);

        } else if(v==followBtn){
            // The label serves as the follow state here: the method cancels when it reads 取消关注,
            // adds when it reads 添加关注, and does nothing for any other text.
            if(followBtn.getText().toString().equals("取消关注")) {
                cancelFollow(userInfo.uid);
            }else if(followBtn.getText().toString().equals("添加关注")){
                addFollow(userInfo.uid);
            }
        }
    }

    /**
     * 检测是否关注了此人
     */
    private void checkFollowState(String uid) {
        // Integer.valueOf throws NumberFormatException for a non-numeric uid before any request
        // goes out; the account tokens are the inherited fields.
        HttpResClient.checkFollowState(oauth_token, oauth_token_secret, Integer.valueOf(uid), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                super.onSuccess(statusCode, headers, object);

                Log.e("--附近的人信息-->>", object.toString());
                // optString gives "" for a missing status, which parseInt rejects with
                // NumberFormatException; only status 1 counts as success.
                int result = Integer.parseInt(object.optString("status"));
                switch (result) {
                    case 1:
                        // 1为成功返回码
                        JSONObject jsonObject = object.optJSONObject("data");
                        // The server's counts replace the local ones, are saved through
                        // UpdataFollow and then set the label; a following value other than 0 or 1
                        // leaves the label unchanged.
                        userInfo.following = jsonObject.optInt("following");
                        userInfo.follower = jsonObject.optInt("follower");
                        //更新用户信息
                        UserInfo.UpdataFollow(userInfo.following, userInfo.follower, userInfo.uid);
                        if(userInfo.following==1) {
                            followBtn.setText("取消关注");
                        }else if(userInfo.following==0){
                            followBtn.setText("添加关注");
                        }
                        break;
                    default:
                        // Any other status shows the server's info text.
                        Toast.makeText(getActivity(), object.optString("info"), Toast.LENGTH_SHORT)
                                .show();
                        break;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, e, errorResponse);
                // Transport or HTTP failures show a fixed network message instead.
                Toast.makeText(getActivity(), "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 加关注
     */
    private void addFollow(String uid) {
        // The reply is handled as in checkFollowState; the reply sets the new label, not the
        // click, so the button changes only after the server confirms.
        HttpResClient.addFollow(oauth_token, oauth_token_secret, Integer.valueOf(uid), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                super.onSuccess(statusCode, headers, object);

                Log.e("--附近的人信息-->>", object.toString());
                int result = Integer.parseInt(object.optString("status"));
                switch (result) {
                    case 1:
                        // 1为成功返回码
                        JSONObject jsonObject = object.optJSONObject("data");
                        userInfo.following = jsonObject.optInt("following");
                        userInfo.follower = jsonObject.optInt("follower");
                        //更新用户信息
                        UserInfo.UpdataFollow(userInfo.following, userInfo.follower, userInfo.uid);
                        if(userInfo.following==1) {
                            followBtn.setText("取消关注");
                        }else if(userInfo.following==0){
                            followBtn.setText("添加关注");
                        }
                        break;
                    default:
                        Toast.makeText(getActivity(), object.optString("info"), Toast.LENGTH_SHORT)
                                .show();
                        break;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, e, errorResponse);
                Toast.makeText(getActivity(), "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //检查是否关注了此用户
    private void checkFollowState(String oauth_token,String oauth_token_secret,String uid) {
        // Does the same as the one-argument checkFollowState, but takes the account tokens as
        // parameters instead of reading the inherited fields.
        HttpResClient.checkFollowState(oauth_token, oauth_token_secret, Integer.valueOf(uid), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                super.onSuccess(statusCode, headers, object);

                Log.e("--附近的人信息-->>", object.toString());
                int result = Integer.parseInt(object.optString("status"));
                switch (result) {
                    case 1:
                        // 1为成功返回码
                        JSONObject jsonObject = object.optJSONObject("data");
                        userInfo.following = jsonObject.optInt("following");
                        userInfo.follower = jsonObject.optInt("follower");
                        //更新用户信息
                        UserInfo.UpdataFollow(userInfo.following, userInfo.follower, userInfo.uid);
                        if(userInfo.following==1) {
                            followBtn.setText("取消关注");
                        }else if(userInfo.following==0){
                            followBtn.setText("添加关注");
                        }
                        break;
                    default:
                        Toast.makeText(getActivity(), object.optString("info"), Toast.LENGTH_SHORT)
                                .show();
                        break;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, e, errorResponse);
                Toast.makeText(getActivity(), "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 减关注
     */
    private void cancelFollow(String uid) {
        // Mirrors addFollow; a successful reply with following 0 turns the label back to 添加关注.
        HttpResClient.cancelFollow(oauth_token, oauth_token_secret, Integer.valueOf(uid), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                super.onSuccess(statusCode, headers, object);

                Log.e("--附近的人信息-->>", object.toString());
                int result = Integer.parseInt(object.optString("status"));
                switch (result) {
                    case 1:
                        // 1为成功返回码
                        JSONObject jsonObject = object.optJSONObject("data");
                        userInfo.following = jsonObject.optInt("following");
                        userInfo.follower = jsonObject.optInt("follower");
                        //更新用户信息
                        UserInfo.UpdataFollow(userInfo.following, userInfo.follower, userInfo.uid);
                        if (userInfo.following == 1) {
                            followBtn.setText("取消关注");
                        } else if (userInfo.following == 0) {
                            followBtn.setText("添加关注");
                        }
                        break;
                    default:
                        Toast.makeText(getActivity(), object.optString("info"), Toast.LENGTH_SHORT)
                                .show();
                        break;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, e, errorResponse);
                Toast.makeText(getActivity(), "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取上一次的跑步数据
     */
    private void getLastTrain(String uid) {
        // Unlike the other requests, uid is passed as a string; the reply is logged and its status
        // parsed, but no view or UserInfo field changes.
        HttpResClient.getLastTrain(oauth_token, oauth_token_secret, uid, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                super.onSuccess(statusCode, headers, object);

                Log.e("--附近的人信息-->>", object.toString());
                int result = Integer.parseInt(object.optString("status"));
                switch (result) {
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                // A failure here shows nothing to the user.
                super.onFailure(statusCode, headers, e, errorResponse);
            }
        });
    }



}
