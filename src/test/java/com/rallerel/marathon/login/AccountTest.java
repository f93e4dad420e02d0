/*
 * Tests the account flows against the test backend: logging in and what it stores, a raw API call,
 * form errors, registering, resetting a password with the SMS code, and signing out. Activities
 * are built with Robolectric, filled with type, clicked, and the next started activity is taken
 * with next. Server replies arrive asynchronously and are awaited with waitFor, and the login
 * preferences file is the state the tests check.
 */
package com.rallerel.marathon.login;

import static com.rallerel.marathon.TestSupport.click;
import static com.rallerel.marathon.TestSupport.next;
import static com.rallerel.marathon.TestSupport.type;
import static com.rallerel.marathon.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.rallerel.marathon.MainActivity;
import com.rallerel.marathon.TestSupport;
import com.rallerel.marathon.http.HttpResClient;
import com.rallerel.marathon.personel.MyFragment;
import com.wisdom_china.masaike.R;

import backend.BackendServer;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, log in, register, reset the password, sign out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static SharedPreferences login() {
        // Mode 0 is private. The app keeps the session and the profile fields in this file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("login", 0);
    }

    @Test
    public void loginStoresTheLoginAndProfileAndOpensMain() {
        MainActivity main = TestSupport.login("13800000001", TestSupport.PASSWORD);
        assertNotNull(main);
        // In the test backend, 12 is the uid of this mobile.
        assertEquals("12", login().getString("uid", null));
        assertEquals("跑者小王", login().getString("uname", null));
        // expire is stored in seconds, so the current time is divided by 1000. A missing value
        // defaults to "0" and fails.
        assertTrue(Long.parseLong(login().getString("expire", "0")) > System.currentTimeMillis() / 1000);
    }

    @Test
    public void loginStartsWhenTheStoredPlaceIsEmpty() {
        // Empty strings are stored rather than leaving the keys absent, so login must cope with a
        // blank place.
        login().edit().putString("latitude", "").putString("longitude", "").commit();
        assertNotNull(TestSupport.login("13800000001", TestSupport.PASSWORD));
    }

    @Test
    public void genericGetGoesToTheGivenCall() {
        TestSupport.server();
        // A one-element array lets the anonymous handler hand back its result, since a local it
        // captures must be effectively final.
        final JSONObject[] got = new JSONObject[1];
        HttpResClient.get("app=api&mod=Oauth&act=request_key", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                got[0] = response;
            }
        });
        waitFor(() -> got[0] != null);
        assertEquals(1, got[0].optInt("status"));
    }

    @Test
    public void loginMistakesAreShown() {
        TestSupport.server();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The first click waits until the activity has stored a key under safeKey.
        waitFor(() -> activity.getSharedPreferences("safeKey", 0).getString("key", null) != null);
        // With both fields empty, the phone error is shown first.
        click(activity.findViewById(R.id.dl));
        assertEquals(activity.getString(R.string.error_phone_required),
                ((EditText) activity.findViewById(R.id.user_name)).getError().toString());

        type(activity, R.id.user_name, "13800000001");
        type(activity, R.id.password, "pass1");
        // A five-character password still gets the required-field error on the password box.
        click(activity.findViewById(R.id.dl));
        assertEquals(activity.getString(R.string.error_field_required),
                ((EditText) activity.findViewById(R.id.password)).getError().toString());

        type(activity, R.id.password, "wrong-password");
        click(activity.findViewById(R.id.dl));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // After a rejected login no uid is stored.
        assertNull(login().getString("uid", null));
    }

    @Test
    public void registerThenLogInWithTheNewAccount() {
        BackendServer server = TestSupport.server();
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(loginActivity.findViewById(R.id.zc));
        RegisterActivity register = next(loginActivity, RegisterActivity.class);
        type(register, R.id.mobile, "13900000077");
        click(register.findViewById(R.id.sendyzm));
        // The SMS code is read from the server after the send request arrives.
        waitFor(() -> server.lastCaptcha("13900000077") != null);
        type(register, R.id.yzm, server.lastCaptcha("13900000077"));
        type(register, R.id.uname, "新跑者");
        type(register, R.id.password, "pass5678");
        type(register, R.id.height, "175");
        type(register, R.id.weight, "65");
        type(register, R.id.location, "北京");
        click(register.findViewById(R.id.next));
        // Registering finishes the activity and starts SetTagActivity.
        waitFor(() -> register.isFinishing());

        SetTagActivity tags = next(register, SetTagActivity.class);
        // The tags are submitted with none chosen, and this still leads back to login.
        click(tags.findViewById(R.id.dl));
        waitFor(() -> tags.isFinishing());
        next(tags, LoginActivity.class);

        TestSupport.login("13900000077", "pass5678");
        assertEquals("新跑者", login().getString("uname", null));
        // The height is stored as a string.
        assertEquals("175", login().getString("height", null));
    }

    @Test
    public void resetPasswordWithTheSmsCodeThenLogInWithTheNewOne() {
        BackendServer server = TestSupport.server();
        ForgetPwdActivity reset = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        type(reset, R.id.user_name, "13800000003");
        click(reset.findViewById(R.id.sendyzm));
        waitFor(() -> server.lastCaptcha("13800000003") != null);
        type(reset, R.id.yzm, server.lastCaptcha("13800000003"));
        type(reset, R.id.newpsd, "newpass99");
        type(reset, R.id.psd_again, "newpass98");
        click(reset.findViewById(R.id.dl));
        // The mismatch is caught on the form before anything is sent.
        assertEquals("确认密码与新密码不一致", ((EditText) reset.findViewById(R.id.psd_again)).getError().toString());

        type(reset, R.id.psd_again, "newpass99");
        click(reset.findViewById(R.id.dl));
        waitFor(() -> reset.isFinishing());
        TestSupport.login("13800000003", "newpass99");
        // In the test backend, 56 is the uid of this mobile, so the new password logs into that
        // account.
        assertEquals("56", login().getString("uid", null));
    }

    @Test
    public void signOutClearsTheLoginAndOpensLogin() {
        MainActivity main = TestSupport.login("13800000004", TestSupport.PASSWORD);
        click(main.itemMyEvent);
        // The profile screen is found by its tag "myFragment" after the menu click.
        MyFragment my = (MyFragment) main.getSupportFragmentManager().findFragmentByTag("myFragment");
        click(my.getView().findViewById(R.id.logout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.confirmBtn));
        waitFor(() -> main.isFinishing());
        // Signing out leaves an empty uid rather than removing the key, which would have returned
        // the null default.
        assertEquals("", login().getString("uid", null));
        next(main, LoginActivity.class);
    }
}
