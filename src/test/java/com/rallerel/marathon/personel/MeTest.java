/*
 * Exercises the signed-in user's own pages under Robolectric. These are the my page; the profile
 * with its gender, height and weight wheels and avatar pick-and-crop; nickname and password
 * changes; and running tags. Each test logs in as user 12 against the shared backend and drives
 * the screens by clicks and dialog wheels. It then checks both the server's user record and the
 * app's "login" shared preferences. The user's fields are copied before each test and written back
 * after it, since the tests change the server's copy and the server is shared.
 */
package com.rallerel.marathon.personel;

import static com.rallerel.marathon.TestSupport.click;
import static com.rallerel.marathon.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerel.marathon.MainActivity;
import com.rallerel.marathon.TestSupport;
import com.rallerel.marathon.controller.model.TagType;
import com.rallerel.marathon.personel.myEvent.MyEventFragment;
import com.rallerel.marathon.personel.personelInfo.PersonelInfoFragment;
import com.rallerel.marathon.personel.personelInfo.SetTagFragment;
import com.rallerel.marathon.personel.personelInfo.UpdateCnameFragment;
import com.rallerel.marathon.personel.personelInfo.UpdatePwdFragment;
import com.rallerel.marathon.personel.record.SummarizeFragment;
import com.rallerel.marathon.widget.CommonViewGroup;
import com.rallerel.marathon.widget.wheel.WheelView;
import com.wisdom_china.masaike.R;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My page, profile (gender, height, weight, avatar), nickname, password, tags. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {
    private BackendServer server;
    /**
     * The server's live record for user 12; the app's requests change it, and assertions read it
     * directly.
     */
    private BackendServer.User me;
    /**
     * A detached User used only to hold the fields copied before each test.
     */
    private BackendServer.User saved = new BackendServer.User();
    /**
     * Set by each test when it logs in; the helpers below read screens through it, so calling them
     * earlier throws NullPointerException.
     */
    private MainActivity main;

    /**
     * A phone with its storage mounted, as the app's FileManager expects. User 12 (跑者小王) is changed by
     * these tests: the server's copy is put back after each.
     */
    @Before
    public void keepUser() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = TestSupport.server();
        me = server.users.get("12");
        saved.uname = me.uname; saved.password = me.password; saved.avatar = me.avatar;
        // The tags go into a new list, so changes to the user's own list object do not reach the
        // saved copy.
        saved.sex = me.sex; saved.height = me.height; saved.weight = me.weight; saved.tags = new ArrayList<>(me.tags);
    }

    @After
    public void restoreUser() {
        me.uname = saved.uname; me.password = saved.password; me.avatar = saved.avatar;
        // The saved list itself is put back rather than a copy; JUnit makes a new instance, and so
        // a new saved, for each test.
        me.sex = saved.sex; me.height = saved.height; me.weight = saved.weight; me.tags = saved.tags;
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private TextView text(int id) {
        // Returns a TextView, which also serves for the EditText fields, since EditText extends
        // TextView.
        return (TextView) shown().getView().findViewById(id);
    }

    private void back() {
        main.onBackPressed();
        // Idling the main looper runs the transaction that the back press queued, so the previous
        // screen is showing when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as user 12 and opens 我的 → 个人资料. */
    private void openProfile() {
        // Logs in with user 12's mobile number and the common test password.
        main = TestSupport.login(me.mobile, TestSupport.PASSWORD);
        click(main.itemMyEvent);
        click(text(R.id.profile));
        assertTrue(shown() instanceof PersonelInfoFragment);
    }

    /** Taps the wheel's neighbouring rows until the item at index is current, as a finger would. */
    private static void spin(WheelView wheel, int index) {
        while (wheel.getCurrentItem() != index) {
            int middle = wheel.getChildCount() / 2;
            // Clicks the child just past the middle, on the side toward index, until the current
            // item equals index; for example, going from item 0 to item 2 it clicks middle + 1
            // until the wheel reads 2.
            click(wheel.getChildAt(wheel.getCurrentItem() < index ? middle + 1 : middle - 1));
        }
    }

    private static String toast() {
        // The text of the last toast shown, kept by Robolectric, so each check sees the app's
        // latest message.
        return ShadowToast.getTextOfLatestToast();
    }

    private static List<String> chips(Fragment profile) {
        CommonViewGroup group = (CommonViewGroup) profile.getView().findViewById(R.id.viewGroup);
        List<String> out = new ArrayList<>();
        // Reads each child of the tag group in order, casting every child to TextView.
        for (int i = 0; i < group.getChildCount(); i++) out.add(((TextView) group.getChildAt(i)).getText().toString());
        return out;
    }

    @Test
    public void myPageShowsTheStoredAvatarAndNameAndOpensItsEntries() throws Exception {
        // Logs in directly rather than through openProfile, because this test checks the my page
        // itself.
        main = TestSupport.login(me.mobile, TestSupport.PASSWORD);
        click(main.itemMyEvent);
        assertTrue(shown() instanceof MyFragment);
        assertEquals("跑者小王", text(R.id.cname).getText().toString());
        // The expected picture is the avatar file in the stub server's data, read from disk
        // relative to the working directory.
        waitForPicture((ImageView) shown().getView().findViewById(R.id.user_photo),
                Files.readAllBytes(new File("stubs/server/data/files/avatar1.png").toPath()));

        click(text(R.id.profile));
        assertTrue(shown() instanceof PersonelInfoFragment);
        // Each entry is opened from the my page and left with back, so the next click finds the
        // page's views again.
        back();
        click(text(R.id.event));
        assertTrue(shown() instanceof MyEventFragment);
        back();
        click(text(R.id.record));
        assertTrue(shown() instanceof SummarizeFragment);
    }

    @Test
    public void profileChangesGenderHeightAndWeightThroughTheWheels() {
        me.tags = new ArrayList<>(); // a runner with no tags keeps his nickname on the profile
        openProfile();
        assertEquals("跑者小王", text(R.id.cname).getText().toString());

        click(text(R.id.gender));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The choice at index 1 is stored as sex 2 on the server and as 女 in the preferences.
        spin((WheelView) dialog.findViewById(R.id.gender), 1);
        click(dialog.findViewById(R.id.ok));
        // The server record changes before the preferences, which follow the answer, so each is
        // awaited on its own.
        waitFor(() -> me.sex == 2);
        waitFor(() -> "女".equals(login("sex")));

        click(text(R.id.height));
        dialog = ShadowDialog.getLatestDialog();
        // The height dialog reuses the month and day wheel ids; indices 8 and 2 give 182 in the
        // checks below.
        spin((WheelView) dialog.findViewById(R.id.month), 8);
        spin((WheelView) dialog.findViewById(R.id.day), 2);
        click(dialog.findViewById(R.id.ok));
        waitFor(() -> me.height == 182);
        waitFor(() -> "182".equals(login("height")));

        click(text(R.id.weight));
        dialog = ShadowDialog.getLatestDialog();
        // Indices 7 and 0 on the same wheel ids give a weight of 70.
        spin((WheelView) dialog.findViewById(R.id.month), 7);
        spin((WheelView) dialog.findViewById(R.id.day), 0);
        click(dialog.findViewById(R.id.ok));
        waitFor(() -> me.weight == 70);
        waitFor(() -> "70".equals(login("weight")));

        // Leaving and reopening the profile rebuilds it, so these values must come from stored
        // data and not from the old views.
        back();
        click(text(R.id.profile));
        assertEquals("女", text(R.id.gender).getText().toString());
        assertEquals("182", text(R.id.height).getText().toString());
        assertEquals("70", text(R.id.weight).getText().toString());
    }

    @Test
    public void profileUploadsAPickedAvatarThatMyPageThenShows() throws Exception {
        // An 8 by 8 red PNG is written to the app's cache directory to be the picked image.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        openProfile();
        click(text(R.id.headChange));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.choose_pic));
        // The choose-picture button starts a gallery pick for a result, and the shadow records it
        // so the test can answer it.
        Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        // The app then starts a crop on the same uri that the gallery returned.
        assertEquals(Uri.fromFile(picture), crop.getData());
        // The crop's result carries the bitmap in its "data" extra, and this bitmap is what gets
        // uploaded.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", decode(Files.readAllBytes(picture.toPath()))));

        waitFor(() -> login("avatar").contains("/uploads/"));
        assertTrue(login("avatar").endsWith(me.avatar));
        // Uploads are keyed by the path after the "/uploads/" prefix; a decoded width of 8 shows
        // the cropped picture itself was sent.
        byte[] uploaded = server.uploads.get(me.avatar.substring("/uploads/".length()));
        assertEquals(8, decode(uploaded).getWidth());

        back();
        // Back on the my page, the avatar is loaded again and must match the uploaded bytes.
        waitForPicture((ImageView) shown().getView().findViewById(R.id.user_photo), uploaded);
    }

    @Test
    public void nicknameIsChangedOnTheServerAndShownButATooShortOneIsRefused() {
        openProfile();
        click(text(R.id.cname));
        assertTrue(shown() instanceof UpdateCnameFragment);
        ((EditText) text(R.id.cname)).setText("小王");
        click(text(R.id.submit));
        // Two characters is below the 6 to 20 range that the message names; the six-character name
        // below passes.
        assertEquals("用户昵称的长度在6-20之间", toast());

        ((EditText) text(R.id.cname)).setText("清晨跑者小王");
        click(text(R.id.submit));
        waitFor(() -> shown() instanceof PersonelInfoFragment);
        assertEquals("清晨跑者小王", me.uname);
        assertEquals("清晨跑者小王", text(R.id.cname).getText().toString());
        back();
        // The my page shows the new name as well.
        assertEquals("清晨跑者小王", text(R.id.cname).getText().toString());
    }

    @Test
    public void passwordIsChangedOnTheServerButMistakesAreRefused() throws Exception {
        openProfile();
        click(text(R.id.password));
        assertTrue(shown() instanceof UpdatePwdFragment);
        ((EditText) text(R.id.newPsd)).setText("newpass1");
        ((EditText) text(R.id.psd_again)).setText("newpass1");
        click(text(R.id.update));
        // With the old password empty, the app refuses first, even though the two new entries
        // match.
        assertEquals("旧密码不能为空", toast());

        ((EditText) text(R.id.oldPsd)).setText(TestSupport.PASSWORD);
        ((EditText) text(R.id.psd_again)).setText("newpass2");
        click(text(R.id.update));
        // The old password is now given, but the repeat differs.
        assertEquals("两次输入的密码不一致", toast());

        ((EditText) text(R.id.psd_again)).setText("newpass1");
        click(text(R.id.update));
        waitFor(() -> shown() instanceof PersonelInfoFragment);
        assertEquals("newpass1", me.password);
        assertEquals("密码修改成功", toast());

        // Left before the answer comes: the password changes all the same, and the answer is dropped.
        click(text(R.id.password));
        ((EditText) text(R.id.oldPsd)).setText("newpass1");
        ((EditText) text(R.id.newPsd)).setText("newpass2");
        ((EditText) text(R.id.psd_again)).setText("newpass2");
        // Clicked with performClick, and back follows at once, so the screen is gone before the
        // answer arrives.
        text(R.id.update).performClick();
        back();
        waitFor(() -> "newpass2".equals(me.password));
        for (int i = 0; i < 100; i++) { // time enough for the answer to come
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The late answer must not change the screen: the profile is still shown.
        assertTrue(shown() instanceof PersonelInfoFragment);
    }

    @Test
    public void tagsShowTheStoredOnesAndAChangedOneIsSaved() {
        openProfile();
        // The tag labels need the tag types, which load separately, so a known id is awaited
        // first.
        waitFor(() -> TagType.findByTagId("204") != null);
        click(text(R.id.tag));
        assertTrue(shown() instanceof SetTagFragment);
        assertEquals("PB 5公里", text(R.id.mypd).getText().toString());
        assertEquals("5公里20-25分钟", text(R.id.fiveKm).getText().toString());
        assertEquals("全马3-4小时", text(R.id.full).getText().toString());

        click(text(R.id.fiveKm));
        Dialog dialog = ShadowDialog.getLatestDialog();
        spin((WheelView) dialog.findViewById(R.id.gender), 3);
        click(dialog.findViewById(R.id.ok));
        // The new choice shows at once, before anything is saved.
        assertEquals("5公里30分钟以上", text(R.id.fiveKm).getText().toString());
        // A first confirm the server refuses (the login has lapsed there), then one it takes.
        String token = login("oauth_token");
        String[] session;
        synchronized (server) {
            // Removing the token from the server's map makes the server reject that session; the
            // value is kept so it can be put back.
            session = server.tokens.remove(token);
        }
        click(main.findViewById(R.id.title_bar_right_menu));
        // The refused save shows the log-in message, and the screen stays, so the confirm can be
        // pressed again once the token is back.
        waitFor(() -> "请先登录".equals(toast()));
        synchronized (server) {
            server.tokens.put(token, session);
        }
        click(main.findViewById(R.id.title_bar_right_menu));
        waitFor(() -> shown() instanceof PersonelInfoFragment);
        // The saved tag ids appear in the same order on the server and, comma-joined, in the
        // preferences.
        assertEquals(Arrays.asList("101", "204", "302", "402", "502"), me.tags);
        assertEquals("101,204,302,402,502", login("user_tag"));
        assertTrue(chips(shown()).contains("5公里30分钟以上"));
    }

    private static Bitmap decode(byte[] image) {
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    /** Waits until the view shows the given image (loaded by the app's image loader). */
    private static void waitForPicture(ImageView view, byte[] image) {
        Bitmap expected = decode(image);
        // Compares pixels with Bitmap.sameAs, so an image decoded elsewhere from the same bytes
        // still matches; the drawable must be a BitmapDrawable.
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(expected));
    }

    private static String login(String key) {
        // Reads the app's "login" preferences in private mode (0); it returns null when the key is
        // absent.
        return RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).getString(key, null);
    }
}
