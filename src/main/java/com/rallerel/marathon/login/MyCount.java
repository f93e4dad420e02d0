/*
 * Runs the countdown on the code button. Each tick shows the seconds left and keeps the button
 * unclickable, and onFinish restores its text, background and clickability.
 */
package com.rallerel.marathon.login;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.wisdom_china.masaike.R;

/**
 * The 60-second wait on a "获取验证码" button after a code is sent (ForgetPwdActivity, RegisterActivity).
 */
class MyCount extends CountDownTimer {

    private final TextView yzmbtn;

    public MyCount(TextView yzmbtn, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.yzmbtn = yzmbtn;

    }

    @Override
    public void onFinish() {
        yzmbtn.setText("获取验证码");
        yzmbtn.setClickable(true);
        yzmbtn.setBackgroundResource(R.drawable.yzm_btn_bg);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onTick(long millisUntilFinished) {
        yzmbtn.setBackgroundResource(R.drawable.press_bg);

        // Integer division drops the fraction, e.g. 59400 ms left shows 59.
        yzmbtn.setText("60秒后(" + millisUntilFinished / 1000 + ")重新获取");
        yzmbtn.setClickable(false);
    }

}
