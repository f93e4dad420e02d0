package com.rallerel.marathon;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** What the job tests share: the backend stand-in, waiting for answers, logging in through the app. */
public final class TestSupport {
    public static final String PASSWORD = "run12345";

    private TestSupport() {
    }

    /** The backend stand-in that the build's marathon.host points the app at. */
    public static BackendServer server() {
        return BackendServer.start(Integer.parseInt(System.getProperty("marathon.host").replaceAll(".*:", "")));
    }

    /** Runs the main looper until the condition holds (server answers come on it), or fails. */
    public static void waitFor(Callable<Boolean> condition) {
        try {
            // 1500 passes with 10ms sleeps give at least 15 seconds before failing.
            for (int i = 0; i < 1500; i++) {
                // The looper runs before each check, so answers already posted count on the first
                // pass.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // An exception from the condition or an interrupted sleep fails the test as well.
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(View view) {
        view.performClick();
        // This runs what the click posted before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that the given one started last, created and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A missing intent or a different activity fails, naming what did start.
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in through LoginActivity's own form and returns the MainActivity it opens. */
    public static MainActivity login(String mobile, String password) {
        // The server for the port in marathon.host is started before LoginActivity is built.
        server();
        ActivityController<com.rallerel.marathon.login.LoginActivity> login =
                Robolectric.buildActivity(com.rallerel.marathon.login.LoginActivity.class).setup();
        final com.rallerel.marathon.login.LoginActivity activity = login.get();
        // The form is used only after LoginActivity has stored a "key" in its "safeKey"
        // preferences.
        waitFor(() -> activity.getSharedPreferences("safeKey", 0).getString("key", null) != null);
        type(activity, com.wisdom_china.masaike.R.id.user_name, mobile);
        type(activity, com.wisdom_china.masaike.R.id.password, password);
        click(activity.findViewById(com.wisdom_china.masaike.R.id.dl));
        // LoginActivity finishes on a successful login, and its next started activity should then
        // be MainActivity.
        waitFor(() -> activity.isFinishing());
        return next(activity, MainActivity.class);
    }
}
