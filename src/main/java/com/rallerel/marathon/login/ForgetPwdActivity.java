/*
 * Runs the password-reset screen as two chains of server calls. Tapping the send-code control with
 * a non-blank account first calls HttpResClient.isMobileAvailable with flag 1. Only when that
 * reply's status is true does it request a reset code and lock the control. Tapping confirm
 * compares the two password fields; then attemptFindPsd reads the account, code and new password
 * into fields, and checkMobileCaptcha verifies the code. The success callback of that check calls
 * submitUserInfo to reset the password with the stored newpsd. Each step runs inside the previous
 * step's success callback, so a false status or a network failure stops the chain with a toast.
 */
package com.rallerel.marathon.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
 * 类的作用： 找回密码
 */
@ContentView(R.layout.activity_forget_pwd)
public class ForgetPwdActivity extends RoboActivity implements View.OnClickListener {
    @InjectView(R.id.user_name)
    protected EditText userView;// 用户账号
    @InjectView(R.id.yzm)
    protected EditText yzmView;// 验证码
    @InjectView(R.id.sendyzm)
    protected TextView yzmbtn;// 获取验证码
    @InjectView(R.id.newpsd)
    protected EditText newpsdView;// 新密码
    @InjectView(R.id.psd_again)
    protected EditText psdagainView;// 确认密码
    @InjectView(R.id.dl)
    protected Button dlbtn;// 确认按钮
    @InjectView(R.id.zc)
    protected TextView zcView;// 注册账号
    @InjectView(R.id.close_btn)
    protected TextView close_btn;// 关闭
    /**
     * Created anew on each successful availability check, holding the send-code control with the
     * values 60000 and 1000, and started at once.
     */
    private MyCount mc;
    /**
     * 用户账号
     */
    private String moblie;
    /**
     * 新密码
     */
    private String newpsd;
    /**
     * 验证码
     */
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Close, confirm and register share this activity's onClick, which tells them apart by
        // comparing view references.
        close_btn.setOnClickListener(this);
        dlbtn.setOnClickListener(this);
        zcView.setOnClickListener(this);
        userView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean isFocus) {
                userView.getText().toString().length();
            }
        });
        yzmbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only a non-blank account starts the check. The untrimmed text is what gets sent
                // to the availability call, while the code request later reads and trims the field
                // again.
                if (userView.getText().toString().trim().length() != 0) {
                    // 检查号码后发送验证码
                    submitAvailable(userView.getText().toString());

                }
            }
        });
    }
    /**
     * 用户号码验证
     * @param moblie 手机号码
     */
    private void submitAvailable(String moblie) {
        HttpResClient.isMobileAvailable(moblie, 1, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // optBoolean yields false when status is missing, so a malformed reply falls into
                // the info toast branch.
                Boolean status = response.optBoolean("status");
                if (status) {
                    // 发送验证码
                    submitCaptcha(userView.getText().toString().trim());
                    // Made unclickable before MyCount starts, so repeated taps cannot request more
                    // codes while it runs.
                    yzmbtn.setClickable(false);
                    mc = new MyCount(yzmbtn, 60000, 1000);
                    mc.start();
                } else {
                    Toast.makeText(ForgetPwdActivity.this, response.optString("info").trim(), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Shows the shared network-error toast, and the chain stops here.
                Toast.makeText(ForgetPwdActivity.this, "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference, so each branch fires only for the exact injected widget.
        if (v == close_btn) {
            finish();
        } else if (v == zcView) {
            Intent intent = new Intent(this, RegisterActivity.class);
            startActivity(intent);
            // Finishing after starting registration removes this screen from the back stack.
            finish();
        } else if (v == dlbtn) {
            // The fields are compared untrimmed, so values that differ only in surrounding spaces
            // are rejected here, even though newpsd is trimmed later.
            if (newpsdView.getText().toString().equals(psdagainView.getText().toString())) {
                attemptFindPsd();
            } else {
                psdagainView.setError("确认密码与新密码不一致");
            }

        }
    }

    /**
     * 找回密码操作
     */
    public void attemptFindPsd() {
        // Earlier error markers are cleared first, so only this attempt's result stays visible.
        userView.setError(null);
        newpsdView.setError(null);
        yzmView.setError(null);
        // 取值
        moblie = userView.getText().toString().trim();
        code = yzmView.getText().toString().trim();
        // newpsd is kept in a field because checkMobileCaptcha reads it later, inside its success
        // callback, rather than receiving it as a parameter.
        newpsd = newpsdView.getText().toString().trim();
        // Only an empty account is rejected locally; an empty code or password is passed on to the
        // server check.
        if (TextUtils.isEmpty(moblie)) {
            userView.setError(getString(R.string.error_phone_required));
        } else {
            // 验证验证码的有效性
            checkMobileCaptcha(moblie, code);
        }
    }

    /**
     * 提交用户信息
     */
    private void submitUserInfo(String mobile, String password, String captcha) {
        // Last step of the chain, reached only after the code check succeeds.
        HttpResClient.resetPasswd(mobile, password, captcha, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Boolean status = response.optBoolean("status");
                if (status) {
                    // 找回密码成功
                    Toast.makeText(ForgetPwdActivity.this, "找回密码成功", Toast.LENGTH_SHORT).show();
                    // On success the user is sent to LoginActivity and this screen is finished, so
                    // back does not return to the reset form.
                    Intent intent = new Intent(ForgetPwdActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(ForgetPwdActivity.this, response.optString("info").trim(), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(ForgetPwdActivity.this, "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * @param mobile  手机号码
     * @param captcha 验证码
     */
    private void checkMobileCaptcha(final String mobile, final String captcha) {

        HttpResClient.checkMobileCaptcha(mobile, captcha, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Boolean status = response.optBoolean("status");
                if (status) {
                    // 提交请求
                    submitUserInfo(mobile, newpsd, captcha);

                } else {
                    Toast.makeText(ForgetPwdActivity.this, response.optString("info").trim(), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(ForgetPwdActivity.this, "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * @param mobile 手机号码
     */
    private void submitCaptcha(String mobile) {
        // Runs independently of the MyCount started by submitAvailable; a failure here only shows
        // a toast and does not restore the send-code control.
        HttpResClient.sendMobileResetCaptcha(mobile, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Boolean status = response.optBoolean("status");
                if (status) {
                    Toast.makeText(ForgetPwdActivity.this, "发送成功，请注意接收", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ForgetPwdActivity.this, response.optString("info").trim(), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(ForgetPwdActivity.this, "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();

            }
        });
    }
}
