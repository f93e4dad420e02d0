/*
 * Runs registration as a chain of server calls. Tapping the code button first checks that the
 * number is free, then sends a code and starts the countdown. Tapping next validates the form
 * locally, then checks the code, then the nickname, and only then opens the tag screen with
 * everything entered. Each step starts the next one from its success callback, so a rejected step
 * ends the chain and puts the server's info text on the matching field. A network failure only
 * shows a toast.
 */
package com.rallerel.marathon.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.rallerel.marathon.http.HttpResClient;
import com.wisdom_china.masaike.R;

import org.apache.http.Header;
import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 类的作用： 注册。检查手机号、验证码和昵称后，带着填写的资料进入 SetTagActivity。
 */
@ContentView(R.layout.activity_register)
public class RegisterActivity extends RoboActivity implements View.OnClickListener {
    @InjectView(R.id.mobile)
    protected EditText mobileView;// 手机号码
    @InjectView(R.id.yzm)
    protected EditText yzmView;// 验证码
    @InjectView(R.id.sendyzm)
    protected TextView yzmbtn;// 获取验证码
    @InjectView(R.id.uname)
    protected EditText unameView;// 昵称
    @InjectView(R.id.password)
    protected EditText passwordView;// 密码
    @InjectView(R.id.sex_woman)
    protected RadioButton womanView;// 性别：女（默认男）
    @InjectView(R.id.height)
    protected EditText heightView;// 身高
    @InjectView(R.id.weight)
    protected EditText weightView;// 体重
    @InjectView(R.id.location)
    protected EditText locationView;// 所在地
    @InjectView(R.id.next)
    protected Button nextbtn;// 下一步
    @InjectView(R.id.close_btn)
    protected TextView close_btn;// 关闭
    /**
     * Countdown on the code button. It is kept in a field so onDestroy can stop it once the screen
     * closes.
     */
    private MyCount mc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        close_btn.setOnClickListener(this);
        yzmbtn.setOnClickListener(this);
        nextbtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == close_btn) {
            finish();
        } else if (v == yzmbtn) {
            // Clears any earlier error first, so an old message does not stay after the number is
            // corrected.
            mobileView.setError(null);
            String mobile = mobileView.getText().toString().trim();
            if (TextUtils.isEmpty(mobile)) {
                mobileView.setError(getString(R.string.error_phone_required));
            } else {
                // 检查号码后发送验证码
                submitAvailable(mobile);
            }
        } else if (v == nextbtn) {
            attemptRegister();
        }
    }

    /**
     * 检查必填项，再依次验证验证码和昵称
     */
    private void attemptRegister() {
        // The order matters: the first empty field in this array gets the error and the focus, and
        // checking stops there.
        EditText[] fields = {mobileView, yzmView, unameView, passwordView, heightView, weightView, locationView};
        for (EditText field : fields) {
            field.setError(null);
        }
        // The mobile field is checked first with its own, more specific message. Without this
        // check the loop below would flag it with the generic one.
        if (TextUtils.isEmpty(mobileView.getText().toString().trim())) {
            mobileView.setError(getString(R.string.error_phone_required));
            mobileView.requestFocus();
            return;
        }
        for (EditText field : fields) {
            if (TextUtils.isEmpty(field.getText().toString().trim())) {
                field.setError(getString(R.string.error_field_required));
                field.requestFocus();
                return;
            }
        }
        // Starts only the first server step. checkUname and startSetTag are called from the
        // callbacks that follow.
        checkMobileCaptcha(mobileView.getText().toString().trim(), yzmView.getText().toString().trim());
    }

    /**
     * 用户号码验证（reset 0：注册）
     */
    private void submitAvailable(final String mobile) {
        HttpResClient.isMobileAvailable(mobile, 0, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A false status means the number cannot be used to register, and info holds the
                // reason shown on the field.
                if (response.optBoolean("status")) {
                    // 发送验证码
                    submitCaptcha(mobile);
                    // The countdown starts as soon as the send request goes out, before its result
                    // arrives, so the button stays blocked for 60 s whatever the send returns.
                    mc = new MyCount(yzmbtn, 60000, 1000);
                    mc.start();
                } else {
                    mobileView.setError(response.optString("info").trim());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // The same message covers every failure, including an HTTP error that carries a
                // JSON body.
                Toast.makeText(RegisterActivity.this, "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 发送验证码
     */
    private void submitCaptcha(String mobile) {
        HttpResClient.sendMobileCaptcha(mobile, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response.optBoolean("status")) {
                    Toast.makeText(RegisterActivity.this, "发送成功，请注意接收", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(RegisterActivity.this, response.optString("info").trim(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(RegisterActivity.this, "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 验证验证码，通过后检查昵称
     */
    private void checkMobileCaptcha(String mobile, String captcha) {
        HttpResClient.checkMobileCaptcha(mobile, captcha, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The nickname is read from the field when the callback runs, so an edit made
                // while waiting is what gets checked.
                if (response.optBoolean("status")) {
                    checkUname(unameView.getText().toString().trim());
                } else {
                    yzmView.setError(response.optString("info").trim());
                    yzmView.requestFocus();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(RegisterActivity.this, "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 检查昵称，通过后进入选择标签
     */
    private void checkUname(String uname) {
        HttpResClient.isUnameAvailable(uname, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response.optBoolean("status")) {
                    startSetTag();
                } else {
                    unameView.setError(response.optString("info").trim());
                    unameView.requestFocus();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(RegisterActivity.this, "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * SetTagActivity 读取的 extras：字符串 mobile, uname, password, mobileCode, height, weight,
     * location；int sex（1 男，2 女）
     */
    private void startSetTag() {
        Intent intent = new Intent(this, SetTagActivity.class);
        intent.putExtra("mobile", mobileView.getText().toString().trim());
        intent.putExtra("uname", unameView.getText().toString().trim());
        intent.putExtra("password", passwordView.getText().toString().trim());
        intent.putExtra("mobileCode", yzmView.getText().toString().trim());
        intent.putExtra("height", heightView.getText().toString().trim());
        intent.putExtra("weight", weightView.getText().toString().trim());
        intent.putExtra("location", locationView.getText().toString().trim());
        // sex is 2 only when the woman button is checked; every other state gives 1.
        intent.putExtra("sex", womanView.isChecked() ? 2 : 1);
        startActivity(intent);
        // Finishing removes this screen, so back from the tag screen does not return to the
        // filled-in form.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mc is null when no code was requested, so there is nothing to cancel.
        if (mc != null) {
            mc.cancel();
        }
    }
}
