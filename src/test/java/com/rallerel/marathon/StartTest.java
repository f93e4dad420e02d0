/*
 * Robolectric tests that start MainActivity as a launcher would, with native graphics so the first
 * screen can be drawn into a PNG. The first test starts without a login and checks four things:
 * the server's tags are saved once even across a second start, the training screen shows, the
 * login activity is started, and the first back press shows a toast. The second test stores an
 * expired login and checks that the expiry dialog's button opens the login activity.
 */
package com.rallerel.marathon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;

import com.rallerel.marathon.controller.model.TagType;

import com.rallerel.marathon.login.LoginActivity;
import com.rallerel.marathon.train.TrainFragment;
import com.wisdom_china.masaike.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The start: the launcher activity as a phone opens it. Also the README's start command (screenshot). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startWithoutLoginShowsTrainingOpensLoginAndSavesEachTagOnce() throws Exception {
        int tags = TestSupport.server().tags.size();
        // The first start fetches the tags. Waiting until the table holds exactly the server's
        // count shows they have all been saved.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> TagType.findAll().size() == tags);
        // A second start on the same database must not add the tags again. waitFor with an
        // always-true condition runs the looper once, so any late saves land before the count is
        // checked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> true);
        assertEquals(tags, TagType.findAll().size());

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TrainFragment);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        screenshot(main.getWindow().getDecorView(), new File("target/screen.png"));

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredLoginShowsTheExpiryDialogWhoseButtonOpensLogin() {
        TestSupport.server();
        // expire is a Unix time in seconds set one minute in the past, and uid is present, so the
        // app finds a login that has run out.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
                .putString("uid", "12").putString("expire", String.valueOf(System.currentTimeMillis() / 1000 - 60))
                .commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With an expired login nothing is started at once; the login activity opens only from the
        // dialog's confirm button.
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.confirmBtn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    static void screenshot(View view, File file) throws Exception {
        // Fixed 480 by 800 EXACTLY specs give the same image size on every run, whatever display
        // Robolectric sets up.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
