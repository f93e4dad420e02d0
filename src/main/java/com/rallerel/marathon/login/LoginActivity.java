/*
 * Runs the login screen. It restores the last account and location from ShareManager, encrypts the
 * credentials with a DES key and posts them, then fetches the profile before opening MainActivity.
 * onCreate loads the cached key and at once requests a fresh one, which overwrites both the field
 * and the cache when it arrives. attemptLogin checks the input, shows the progress dialog and
 * calls submitUserInfo. A status of 1 stores the tokens under the login group and chains to
 * getUserinfo, whose own status 1 stores profile values and replaces this activity with
 * MainActivity. Close and back both end the process through System.exit.
 */
package com.rallerel.marathon.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.rallerel.marathon.App;
import com.rallerel.marathon.Constants;
import com.rallerel.marathon.CustomProgress;
import com.rallerel.marathon.MainActivity;
import com.rallerel.marathon.controller.DESCoder;
import com.rallerel.marathon.controller.cache.ShareManager;
import com.rallerel.marathon.http.HttpResClient;
import com.wisdom_china.masaike.R;

import java.util.regex.Matcher;

import org.apache.http.Header;
import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

/**
 * 类的作用：登录活动类
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends RoboActivity implements
        View.OnClickListener {

    @InjectView(R.id.dl)
    protected Button button;// 登录
    @InjectView(R.id.user_name)
    protected EditText mUserNameView;// 用户账号
    @InjectView(R.id.password)
    protected EditText mPasswordView;// 密码
    @InjectView(R.id.close_btn)
    protected TextView closebtn;// 关闭登录界面
    @InjectView(R.id.zc)
    protected TextView zcView;// 注册账号
    /**
     * DES加密密钥
     */
    private String key;
    /**
     * 纬度，经度
     */
    private double latitude, longitude;
    /**
     * 首先登陆
     */
    private Boolean isFirst;

    private App myapp;
    /**
     * 共享操作类
     */
    private ShareManager shareManager;
    /**
     * Non-null only while a dialog exists; closeProgress nulls it so the next showProgress builds
     * a new one.
     */
    private CustomProgress mCustomProgress;
    /**
     * 用户账号
     */
    private String username;
    /**
     * 密码
     */
    private String password;
    /**
     * 密码是否符合标准的正则表达式
     */
    private Matcher m;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        shareManager = new ShareManager(this);
        // Prefills the account with the mobile saved by the previous login attempt, which is
        // stored whether that attempt succeeded or was rejected.
        mUserNameView.setText((String) shareManager.loadObject("login", "mobile"));//加载上次登录用户
        // The cached key lets a login proceed before the refresh below completes.
        key = (String) shareManager.loadObject("safeKey", "key");//加载DES加密的密钥
        // This refresh is asynchronous. A login started before the reply arrives encrypts with the
        // cached key, and later ones use the new key. A reply without a data object leaves both
        // the field and the cache untouched.
        HttpResClient.getKey(new JsonHttpResponseHandler() {//取DES加密的密钥
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    key = data.optString("key");
                    shareManager.storageObject(key, "safeKey", "key");
                }
            }
        });
        // Both coordinates must be non-empty before parsing; otherwise latitude and longitude keep
        // their default 0.0 and are sent as such.
        if (Strings.notEmpty(shareManager.loadObject("login", "latitude")) && Strings.notEmpty(shareManager.loadObject("login", "longitude"))) {
            latitude = Double.valueOf(shareManager.loadObject("login", "latitude").toString());//上次登录的纬度
            longitude = Double.valueOf(shareManager.loadObject("login", "longitude").toString());//上次登录的经度
        }
        mPasswordView
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int id,
                                                  KeyEvent keyEvent) {
                        // Returning true marks the IME action as handled for the login action id
                        // or a plain enter key (IME_NULL). It does not start a login itself, so
                        // submission happens only through the button.
                        if (id == R.id.dl || id == EditorInfo.IME_NULL) {
                            return true;
                        }
                        return false;
                    }
                });

        // Login, close and register are routed through onClick below.
        button.setOnClickListener(this);
        closebtn.setOnClickListener(this);
        zcView.setOnClickListener(this);
        findViewById(R.id.find_pswd).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,
                        ForgetPwdActivity.class);//进入重置密码界面
                LoginActivity.this.startActivity(intent);
            }
        });
        // Setting a second listener on the same register view replaces the one set just above.
        // Taps therefore go to this anonymous listener, which opens RegisterActivity without
        // finishing this screen.
        findViewById(R.id.zc).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,
                        RegisterActivity.class);//进入注册页面
                LoginActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == button) {
            attemptLogin();
        } else if (v == closebtn) {
            // System.exit ends the whole process rather than just finishing this activity.
            System.exit(0);
        } else if (v == zcView) {
            Intent intent = new Intent(this, RegisterActivity.class);//进入注册页面
            startActivity(intent);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed and exits the process, so it never returns to an earlier activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//保证返回键为真正退出
            System.exit(0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 登录操作
     */
    public void attemptLogin() {
        mUserNameView.setError(null);
        mPasswordView.setError(null);
        // Both values are trimmed, so leading or trailing spaces are never part of the submitted
        // password.
        username = mUserNameView.getText().toString().trim();
        password = mPasswordView.getText().toString().trim();
        View focusView = null;
        if (TextUtils.isEmpty(username)) {
            mUserNameView.setError(getString(R.string.error_phone_required));
            focusView = mUserNameView;
        } else if (password.length() < 6) {
            m = Constants.password.matcher(password);
            if (TextUtils.isEmpty(password) || !m.find()) {
                mPasswordView.setError(getString(R.string.error_field_required));
            }
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgress(R.string.login_progress_signing_in);
            // 提交用户名与密码到服务器
            try {// 对提交数据进行加密
                // The account and password are encrypted with the current key before submission;
                // an exception from encryption only prints its stack trace.
                String mo = DESCoder.encryptDES(username, key);
                String ps = DESCoder.encryptDES(password, key);
                submitUserInfo(mo, ps, latitude, longitude);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 提交用户登录信息
     *
     * @param mo  手机号
     * @param ps  密码
     * @param lat 纬度
     * @param lon 经度
     */
    public void submitUserInfo(final String mo, final String ps,
                               final double lat, final double lon) {
        // The server call takes longitude before latitude, the reverse of this method's parameter
        // order.
        HttpResClient.login(mo, ps, lon, lat, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String status = response.optString("status");
                // status arrives as a string and is parsed; only 1 counts as success.
                if (Integer.parseInt(status) == 1) {
                    JSONObject jsonObject = response.optJSONObject("data");
                    try {
                        // The submitted cipher text is passed through decryptDES with the same
                        // key, and the result is saved as the last-used mobile.
                        shareManager.storageObject(DESCoder.decryptDES(mo, key),
                                "login", "mobile");
                        // Token values are saved under the login group before the profile request,
                        // which is sent with the same oauth_token and secret.
                        shareManager.storageObject(jsonObject.optString("uid"), "login", "uid");//存储uid
                        shareManager.storageObject(jsonObject.optString("oauth_token"), "login", "oauth_token");//存储oauth_token
                        shareManager.storageObject(jsonObject.optString("oauth_token_secret"), "login", "oauth_token_secret");//存储oauth_token_secret
                        shareManager.storageObject(jsonObject.optString("rongyun_token"), "login", "rongyun_token");//存储rongyun_token
                        shareManager.storageObject(jsonObject.optString("expire"), "login", "expire");//存储expire
                        getUserinfo(jsonObject.optString("oauth_token"), jsonObject.optString("oauth_token_secret"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        // Even on a rejected login the account is saved, so the next visit
                        // prefills it.
                        shareManager.storageObject(DESCoder.decryptDES(mo, key),
                                "login", "mobile");
                        Toast.makeText(LoginActivity.this,
                                response.optString("info").trim(),
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }//关闭loading动画
                // Runs after either branch, so the dialog closes as soon as the login reply is
                // handled, while getUserinfo may still be running.
                closeProgress();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(LoginActivity.this, "网络不给力，请检查你的网络配置",
                        Toast.LENGTH_SHORT).show();
                closeProgress();
            }
        });

    }

    /**
     * 获取用户信息
     *
     * @param oauth_token        oauth_token
     * @param oauth_token_secret oauth_token_secret
     */
    public void getUserinfo(String oauth_token, String oauth_token_secret) {
        HttpResClient.userinfo(oauth_token, oauth_token_secret,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        String status = response.optString("status").trim();
                        // As in login, a parsed status of 1 stores the profile and continues; any
                        // other number shows the server's info text.
                        switch (Integer.parseInt(status)) {
                            case 1:
                                JSONObject sDataJson = response.optJSONObject("data");
                                shareManager.storageObject(sDataJson.optString("sex"), "login", "sex");// 性别
                                shareManager.storageObject(sDataJson.optString("location"), "login", "location");// 所在地
                                // Every backslash character is stripped from space_url before
                                // storing.
                                shareManager.storageObject(sDataJson.optString("space_url").replace("\\", ""), "login", "space_url");// 个人主页
                                shareManager.storageObject(sDataJson.optString("uname"), "login", "uname");//用户昵称
                                JSONObject user_tag = sDataJson.optJSONObject("user_tag");//用户标签
                                // An absent or empty user_tag object becomes an empty string,
                                // which skips parsing and stores an empty tag list.
                                String user_label = user_tag == null || user_tag.length() == 0 ? "" : user_tag.toString();
                                String tagIds = "";
                                if (Strings.notEmpty(user_label)) {
                                    // Extracts the keys of user_tag from its JSON text. The outer
                                    // braces are dropped, the rest is split on commas, each pair
                                    // is split on colons, and the text between the first and last
                                    // quote of the key is kept. For {"3":"run","8":"swim"} the
                                    // pairs are "3":"run" and "8":"swim", giving keys 3 and 8 and
                                    // tagIds 3,8.
                                    String[] tag = user_label.substring(1, user_label.length() - 1).split(",");
                                    for (int i = 0; i < tag.length; i++) {
                                        String[] tg = tag[i].split(":");
                                        // The first key starts the list and later keys are
                                        // appended after a comma, so no leading comma appears.
                                        if (tagIds.equals("")) {
                                            tagIds = tg[0].substring(tg[0].indexOf("\"") + 1, tg[0].lastIndexOf("\""));
                                        } else {
                                            tagIds += "," + tg[0].substring(tg[0].indexOf("\"") + 1, tg[0].lastIndexOf("\""));
                                        }

                                    }

                                }
                                Log.e("LoginActivity", "用户的标签 " + tagIds);
                                shareManager.storageObject(tagIds, "login", "user_tag");// 用户标签
                                shareManager.storageObject(sDataJson.optString("avatar"), "login", "avatar");//用户头像
                                // Overwrites the mobile saved during login with the server's
                                // value.
                                shareManager.storageObject(sDataJson.optString("mobile"), "login", "mobile");//手机
                                // These server coordinates become the latitude and longitude that
                                // onCreate sends on the next login.
                                shareManager.storageObject(sDataJson.optString("longitude"), "login", "longitude");//经度
                                shareManager.storageObject(sDataJson.optString("latitude"), "login", "latitude");//纬度
                                shareManager.storageObject(sDataJson.optString("reg_time"), "login", "reg_time");//注册时间、
                                shareManager.storageObject(sDataJson.optString("last_login"), "login", "last_login");//最后一次登录
                                shareManager.storageObject(sDataJson.optString("traing_location"), "login", "traing_location");//训练地点
                                shareManager.storageObject(sDataJson.optString("height"), "login", "height");//身高
                                shareManager.storageObject(sDataJson.optString("weight"), "login", "weight");//体重

                                //保存用户信息成功，进入主页面，完成登录操作,并结束登录界面
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                // MainActivity is started and this activity finished only after
                                // all values are stored, so screens reading ShareManager see the
                                // complete profile.
                                startActivity(intent);
                                finish();
                                break;
                            default:
                                Toast.makeText(LoginActivity.this, response.optString("info").trim(), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Toast.makeText(LoginActivity.this, "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
                        // closeProgress checks for null, so calling it after the login callback
                        // has already closed the dialog does nothing.
                        closeProgress();
                    }
                });
    }

    /**
     * 显示Progress
     *
     * @param resId
     */
    public void showProgress(int resId) {
        // Resolves the string resource and delegates to the String overload.
        showProgress(getString(resId));
    }

    /**
     * 显示Progress
     *
     * @param str
     */
    public void showProgress(String str) {
        // The first call builds the dialog through CustomProgress.show; later calls reuse it,
        // updating the message and showing it again.
        if (mCustomProgress == null) {
            mCustomProgress = CustomProgress.show(this, str, false, null);
        } else {
            mCustomProgress.setMessage(str);
            mCustomProgress.show();
        }
    }

    /**
     * 关闭Progress
     */
    public void closeProgress() {
        if (mCustomProgress != null) {
            // Setting the reference to null after dismiss makes the next showProgress create a new
            // dialog instead of reusing a dismissed one.
            mCustomProgress.dismiss();
            mCustomProgress = null;
        }
    }

}
