/*
 * Builds the personal-center screen: the action bar's back button becomes a menu toggle, the
 * avatar and user name come from values stored under "login", and every entry row is routed
 * through one onClick. Taps other than the menu toggle need a non-empty uid; without one, a prompt
 * dialog offers to open LoginActivity. Logout first asks for confirmation. signout then sends the
 * stored OAuth token pair and, when the server answers status 1, blanks each stored login field
 * and uid, opens LoginActivity and finishes the host activity. The progress indicator that signout
 * shows is closed in the success callback and in both failure callbacks.
 */
package com.rallerel.marathon.personel;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallerel.marathon.ActionBarFragment;
import com.rallerel.marathon.MainActivity;
import com.rallerel.marathon.controller.cache.FileManager;
import com.rallerel.marathon.http.HttpResClient;
import com.rallerel.marathon.login.LoginActivity;
import com.rallerel.marathon.personel.myEvent.MyEventFragment;
import com.rallerel.marathon.personel.personelInfo.PersonelInfoFragment;
import com.rallerel.marathon.personel.record.SummarizeFragment;
import com.rallerel.marathon.widget.CircularImage;
import com.wisdom_china.masaike.R;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

import roboguice.inject.InjectView;
import roboguice.util.Strings;

/**
 * 个人中心 页面
 */
public class MyFragment extends ActionBarFragment {


    @InjectView(R.id.profile)
    private TextView profileView;//个人资料
    @InjectView(R.id.wealth)
    private TextView wealthView;//金币账户
    @InjectView(R.id.data)
    private TextView dataView;//运动资料
    @InjectView(R.id.record)
    private TextView recordView;//运动记录
    @InjectView(R.id.event)
    private TextView eventView;//我的赛事
    @InjectView(R.id.logout)
    private TextView logout;//退出账号
    @InjectView(R.id.user_photo)
    private CircularImage headImageView;//用户头像
    @InjectView(R.id.cname)
    private TextView cnameView;//用户名称
    @InjectView(R.id.level)
    private TextView levelView;//用户等级
    public MainActivity mainActivity;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The drawable's bounds are set first because setCompoundDrawables draws with the bounds
        // it is given; without them the icon would have zero size.
        Drawable drawable = this.getResources().getDrawable(R.drawable.mule);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        backButton.setCompoundDrawables(drawable, null, null, null);
        backButton.setOnClickListener(this);
        titleview.setText("我的");
        // The right-hand action button is emptied of text and icons, so this screen shows no
        // action on that side.
        moreBtn.setText("");
        moreBtn.setCompoundDrawables(null, null, null, null);


        // Both values come from the same "login" store that signout overwrites with empty strings;
        // the notEmpty checks below treat such values as absent.
        String logosrc = (String) shareManager.loadObject("login", "avatar");

        String uname = (String) shareManager.loadObject("login", "uname");
        // Only a null uid skips this block; onClick also counts an empty uid as logged out.
        if (this.uid != null) {
            if (Strings.notEmpty(logosrc)) {
                File cacheDir = new FileManager().getCacheDir(FileManager.CACHE_IMAGE);
                // The cache file is named after the last path segment of the avatar URL, so
                // "a/b/face.png" gives "face.png". A value with no slash gives lastIndexOf -1, so
                // the whole string is used.
                File imgeFile = new File(cacheDir, logosrc.substring(logosrc.lastIndexOf("/") + 1));
                if (imgeFile.exists()) {
                    byte[] data = fileManager.readFile(imgeFile);
                    // decodeByteArray returns null for bytes it cannot decode, which leaves the
                    // image view without a bitmap.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                    headImageView.setImageBitmap(bitmap);
                } else {
                    // With no cached copy, the image loader fetches the URL and fills the view
                    // asynchronously.
                    ImageLoader.getInstance().displayImage(logosrc, headImageView);
                }
            }
            // The logout row is made visible only here, for a non-null uid.
            logout.setVisibility(View.VISIBLE);
            if (Strings.notEmpty(uname)) {
                cnameView.setText(uname);
            } else {
                cnameView.setText("未登录");
            }
        }

        backButton.setOnClickListener(this);
        // All rows share this fragment as their listener; onClick tells them apart by view
        // identity.
        profileView.setOnClickListener(this);
        dataView.setOnClickListener(this);
        eventView.setOnClickListener(this);
        recordView.setOnClickListener(this);
        logout.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // The menu toggle is checked before the uid test, so it works whether or not a user is
            // logged in.
            MainActivity.resideMenu.openMenu(MainActivity.resideMenu.DIRECTION_LEFT);
        } else {
            // Every other row needs a non-empty uid; a null or empty one falls through to the
            // login prompt below.
            if (this.uid != null && !this.uid.equals("")) {
                if (v == profileView) {
                    controller.pushFragment(new PersonelInfoFragment());
                } else if (v == dataView) {
                    // 运动资料暂无页面
                } else if (v == eventView) {
                    controller.pushFragment(new MyEventFragment());
                } else if (v == recordView) {
                    controller.pushFragment(new SummarizeFragment());
                } else if (v == logout) {
                    // Confirmation reuses the failure_dialog layout with its own text. Its confirm
                    // button starts signout without dismissing the dialog first.
                    final Dialog dialog = controller.createAppDialog(R.layout.failure_dialog);
                    TextView submit = (TextView) dialog.findViewById(R.id.confirmBtn);
                    TextView cancel = (TextView) dialog.findViewById(R.id.cancelBtn);
                    TextView contentView = (TextView) dialog.findViewById(R.id.contentView);
                    contentView.setText("你确定退出账号吗？");
                    cancel.setVisibility(View.VISIBLE);
                    submit.setText("确定");
                    cancel.setText("取消");
                    dialog.show();
                    submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            signout();
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                // When no user is logged in, confirming opens LoginActivity and dismisses the
                // prompt, and cancelling only dismisses it.
                final Dialog dialog = controller.createAppDialog(R.layout.prompt_dialog);
                TextView submit = (TextView) dialog.findViewById(R.id.confirmBtn);
                TextView cancel = (TextView) dialog.findViewById(R.id.cancelBtn);
                dialog.show();
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

        }


    }

    /**
     * 退出账号
     */
    private void signout() {
        // The progress indicator stays up until one of the response callbacks closes it.
        controller.showProgress("正在注销中");
        RequestParams params = new RequestParams();
        // The stored token pair identifies the session to end; both values are fields this
        // fragment inherits.
        params.put("oauth_token", oauth_token);
        params.put("oauth_token_secret", oauth_token_secret);

        HttpResClient.signout(params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                super.onSuccess(statusCode, headers, jsonObject);
                Log.e("--退出账号-->>", jsonObject.toString());
                // status is read as a string and then parsed. parseInt throws on a missing or
                // non-numeric value, and in that case neither branch runs.
                int result = Integer.parseInt(jsonObject.optString("status"));
                switch (result) {
                    case 1:
                        // Each login key is overwritten with an empty string rather than removed,
                        // so the notEmpty checks in onViewCreated treat these values as absent.
                        shareManager.storageObject("", "login", "uid");
                        shareManager.storageObject("", "login", "oauth_token");
                        shareManager.storageObject("", "login", "oauth_token_secret");
                        shareManager.storageObject("", "login", "rongyun_token");
                        shareManager.storageObject("", "login", "sex");
                        shareManager.storageObject("", "login", "location");
                        shareManager.storageObject("", "login", "space_url");
                        shareManager.storageObject("", "login", "uname");
                        shareManager.storageObject("", "login", "user_tag");
                        shareManager.storageObject("", "login", "avatar");
                        shareManager.storageObject("", "login", "reg_time");
                        shareManager.storageObject("", "login", "last_login");
                        shareManager.storageObject("", "login", "traing_location");
                        shareManager.storageObject("", "login", "height");
                        shareManager.storageObject("", "login", "weight");
                        // The in-memory uid is blanked too, so onClick's non-empty check fails for
                        // any tap that arrives before the activity finishes.
                        uid = "";
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        // Finishing the host activity keeps Back from returning to the signed-in
                        // screens behind LoginActivity.
                        getActivity().finish();
                        controller.closeProgress();
                        break;
                    default:
                        // Any status other than 1 leaves every stored value untouched.
                        Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                        controller.closeProgress();
                        break;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // For an HTTP or connection failure with a JSON body, a network toast is shown and
                // the progress indicator is closed.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(getActivity(), "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
                controller.closeProgress();
            }

            // A body that is not JSON comes here instead.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(getActivity(), "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
                controller.closeProgress();
            }
        });
    }


}
