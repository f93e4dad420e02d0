/*
 * Robolectric tests that drive MainActivity's side-menu items through the event screens against
 * the backend from TestSupport.server. They cover signing up through the event list, statement
 * page, project picker, form and payment; marks on a wrong form; answers dropped after a screen is
 * left; an empty sign-up start; the my-events tabs with pay, score and ranking; the service pages;
 * and settings. The helpers read the fragment in R.id.container, feed the WebView jockey events,
 * run the main looper, and rebuild the activity from saved state. The tests check what the app
 * sent by reading the server's records, such as its signups and the codes it sent.
 */
package com.rallerel.marathon.event;

import static com.rallerel.marathon.TestSupport.click;
import static com.rallerel.marathon.TestSupport.type;
import static com.rallerel.marathon.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallerel.marathon.MainActivity;
import com.rallerel.marathon.TestSupport;
import com.rallerel.marathon.personel.MyFragment;
import com.rallerel.marathon.personel.myEvent.MyEventFragment;
import com.rallerel.marathon.personel.myEvent.OrderFragment;
import com.rallerel.marathon.personel.myEvent.ScoreFragment;
import com.rallerel.marathon.personel.signUp.SignUpFragment;
import com.rallerel.marathon.setting.SettingFragment;
import com.rallerel.marathon.widget.paydemo.PayDemoFragment;
import com.wisdom_china.masaike.R;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** Sign up for an event, my events (pay, score, ranking), event services, settings. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {

    /**
     * The event rows and my page look for cached images on external storage, mounted as on the
     * phones of the app's time: with none, the FileManager they make has no context to fall back on.
     */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static Fragment shown(MainActivity main) {
        // The shown screen is the fragment in R.id.container; view and background search only that
        // fragment's view.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static View view(MainActivity main, int id) {
        // Searching the shown fragment's view skips a matching id in a screen behind it, while
        // text searches the whole activity and takes the first match.
        return shown(main).getView().findViewById(id);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static int background(MainActivity main, int id) {
        // Field marks are plain ColorDrawable backgrounds; a background of another type would
        // throw ClassCastException here.
        return ((ColorDrawable) view(main, id).getBackground()).getColor();
    }

    /** Hands the page's WebView an event as the page's jockey.js would send it. */
    private static void pageEvent(WebView webView, String type, String payload) throws Exception {
        // The payload goes in as raw JSON, so callers pass an object literal, not a quoted string.
        String message = "{\"id\":1,\"type\":\"" + type + "\",\"host\":\"page\",\"payload\":" + payload + "}";
        // The event reaches the page's handlers through the WebView client's
        // shouldOverrideUrlLoading with a jockey URL carrying the URL-encoded message. The looper
        // then runs so anything the handler posted executes.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "jockey://event/1?" + URLEncoder.encode(message, "UTF-8"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for a second: time enough for an answer the app drops to come. */
    private static void settle() throws InterruptedException {
        // Unlike waitFor there is no condition: all rounds always run, so the check that follows
        // sees the screen after any late answer has been handled.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The activity rebuilt from the state it saves, as after a rotation or a process restart. */
    private static MainActivity recreate(MainActivity main) {
        Bundle state = new Bundle();
        // Instrumentation fills the bundle as the system would. setup(state) then restores the
        // fragments from it, so tests find restored fragments by tag rather than keep the old
        // instances.
        new Instrumentation().callActivityOnSaveInstanceState(main, state);
        return Robolectric.buildActivity(MainActivity.class).setup(state).get();
    }

    /** 报名 → the event list, once its three rows have come. */
    private static ListView eventList(MainActivity main) {
        // click runs the looper, so the sign-up screen and its child list are in place for the
        // lookup below.
        click(main.itemSignUp);
        Fragment list = ((SignUpFragment) shown(main)).getChildFragmentManager().findFragmentById(R.id.signup_container);
        ListView events = (ListView) list.getView().findViewById(R.id.listView);
        // The adapter is set only when the server's answer arrives, so the list is not read before
        // then.
        waitFor(() -> events.getAdapter() != null && events.getAdapter().getCount() == 3);
        return events;
    }

    private static PopupWindow picker() {
        // The project picker is the latest PopupWindow the application has shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * 报名 → the event list → 湖畔半程马拉松 → 报名 → the statement page, whose right button and page
     * both open the project picker → 半程马拉松 → the form.
     */
    private static void openForm(MainActivity main, String mobile) throws Exception {
        // With a null view, performItemClick calls the list's item listener with position 1, the
        // second row.
        eventList(main).performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof EventFragment);
        assertEquals("湖畔半程马拉松", text(main, R.id.event_name));
        // Opening the event stores its reame text in the "event" preferences.
        assertEquals("赛前一天领取参赛物品", main.getSharedPreferences("event", 0).getString("reame", null));
        click(view(main, R.id.baoming));

        WebView page = (WebView) view(main, R.id.notice_detail_webView);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://"));
        // The right title button reloads the page with the logged-in mobile as JSON in the address
        // and shows the picker. Its back button closes the picker, and the page's user-profile
        // event must open it again.
        click(main.findViewById(R.id.title_bar_right_menu));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("{\"a\":\"" + mobile + "\"}"));
        click(picker().getContentView().findViewById(R.id.back_btn));
        assertFalse(picker().isShowing());
        pageEvent(page, "marathonEventGetUserProfile", "{\"UserProfile\":\"请求个人信息\"}");
        assertTrue(picker().isShowing());
        click(picker().getContentView().findViewById(R.id.project2));
        assertTrue(shown(main) instanceof InforFragment);
    }

    /** The rows of a tab of my events (0 未付款, 1 未领取), once they have come. */
    private static ListView tabRows(MyEventFragment myEvents, int tab) {
        // Pages are found by the tag the support FragmentPagerAdapter gives them, pager id then
        // position. A page not yet created, or with no view or no rows yet, keeps the wait going.
        String tag = "android:switcher:" + R.id.pager + ":" + tab;
        waitFor(() -> {
            Fragment page = myEvents.getChildFragmentManager().findFragmentByTag(tag);
            ListView rows = page == null || page.getView() == null ? null : (ListView) page.getView().findViewById(R.id.mypaylist);
            return rows != null && rows.getAdapter() != null && rows.getAdapter().getCount() > 0;
        });
        // The lookup is repeated after the wait because the lambda can only report whether the
        // rows are there, not hand them back.
        return (ListView) myEvents.getChildFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.mypaylist);
    }

    private static ListView unpaid(MainActivity main) {
        return tabRows((MyEventFragment) shown(main), 0);
    }

    private static boolean rowsShow(ListView rows, String name) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Rows are built fresh from the adapter instead of being read from the ListView's
            // children, so rows off screen are checked too.
            View row = rows.getAdapter().getView(i, null, rows);
            if (name.equals(((TextView) row.findViewById(R.id.saishi)).getText().toString())) return true;
        }
        return false;
    }

    /** Taps the button in the first row of 未付款, as the first tap on it. */
    private static void tapInRow(MainActivity main, int button) {
        // Unlike rowsShow, this uses the ListView's laid-out child, whose buttons carry the click
        // listeners.
        click(unpaid(main).getChildAt(0).findViewById(button));
    }

    /** Fills the form with the given name and mobile and confirms the SMS code sent to it. */
    private static void fillForm(MainActivity main, BackendServer server, String name, String mobile) {
        type(main, R.id.name, name);
        type(main, R.id.sex, "男");
        type(main, R.id.contry, "中国");
        type(main, R.id.address, "北京市海淀区");
        type(main, R.id.email, "run@example.com");
        type(main, R.id.certypeid, "身份证");
        type(main, R.id.certno, "110101199001010011");
        type(main, R.id.fixedline, mobile);
        type(main, R.id.size, "M");
        type(main, R.id.person, "王大跑");
        type(main, R.id.person_link, "13900000002");
        click(view(main, R.id.yzmbtn));
        // The server keeps the last code it sent for each mobile, so a non-null value shows the
        // SMS request reached it.
        waitFor(() -> server.lastCaptcha(mobile) != null);
        // The code is checked when the field loses or gets focus: a wrong one marks it, the sent one clears it.
        view(main, R.id.yzm).requestFocus();
        type(main, R.id.yzm, "0");
        view(main, R.id.name).requestFocus();
        // The code is checked by a server round trip, so the red mark appears only after a wait.
        waitFor(() -> background(main, R.id.yzm_bg) == Color.RED);
        type(main, R.id.yzm, server.lastCaptcha(mobile));
        view(main, R.id.yzm).requestFocus();
        waitFor(() -> background(main, R.id.yzm_bg) == Color.WHITE);
        click(view(main, R.id.checkbox));
    }

    /** Signs up for an event the way the app's form sends it; returns the order's id. */
    private static String signUpByHand(BackendServer server, String matchId, String name) throws Exception {
        // Only matchId, Cn_name and mobile are sent, with _verify empty. The order's id is then
        // read back from server.signups by name: if several signups share the name, the last one
        // iterated wins, and with none the result is null.
        HttpURLConnection signUp = (HttpURLConnection) new URL(System.getProperty("marathon.host")
                + "/index.php?app=match&mod=Index&act=mobile_baoming&matchId=" + matchId
                + "&_verify=&Cn_name=" + URLEncoder.encode(name, "UTF-8") + "&mobile=13800000001").openConnection();
        assertEquals(200, signUp.getResponseCode());
        String id = null;
        for (Map<String, String> s : server.signups.values()) if (name.equals(s.get("Cn_name"))) id = s.get("signid");
        return id;
    }

    @Test
    public void signUpForAnEventAndFindItAmongMyEvents() throws Exception {
        BackendServer server = TestSupport.server();
        MainActivity main = TestSupport.login("13800000002", TestSupport.PASSWORD);
        openForm(main, "13800000002");
        fillForm(main, server, "王小跑", "13800000002");
        // queding submits the form; with every field filled and the code confirmed, it moves on to
        // PaymentFragment.
        click(view(main, R.id.queding));

        assertTrue(shown(main) instanceof PaymentFragment);
        assertEquals("王小跑", text(main, R.id.user_name));
        // queren sends the sign-up, and the app switches to MyEventFragment only after the answer,
        // hence the wait.
        click(view(main, R.id.queren));
        waitFor(() -> shown(main) instanceof MyEventFragment);
        Map<String, String> sign = null;
        for (Map<String, String> s : server.signups.values()) if ("王小跑".equals(s.get("Cn_name"))) sign = s;
        assertEquals("m1002", sign.get("matchId"));
        assertEquals("半程马拉松", sign.get("project_name"));
        assertEquals("13800000002", sign.get("mobile"));
        assertTrue(rowsShow(unpaid(main), "湖畔半程马拉松"));

        MyEventFragment myEvents = (MyEventFragment) shown(main);
        click(main.itemSignUp); // my events, on its own back-stack entry, leaves: the event list alone shows
        assertFalse(myEvents.isAdded());
        assertTrue(shown(main) instanceof SignUpFragment);
    }

    @Test
    public void formMistakesAreMarked() throws Exception {
        MainActivity main = TestSupport.login("13800000005", TestSupport.PASSWORD);
        openForm(main, "13800000005");
        // With no mobile typed yet, asking for a code marks the mobile field red.
        click(view(main, R.id.yzmbtn));
        assertEquals(Color.RED, background(main, R.id.fixedline_bg));
        assertEquals("获取验证码", ((TextView) view(main, R.id.yzmbtn)).getText().toString());

        type(main, R.id.sex, "女");
        type(main, R.id.contry, "中国");
        type(main, R.id.address, "上海");
        type(main, R.id.email, "a@example.com");
        type(main, R.id.certypeid, "身份证");
        type(main, R.id.certno, "310101199001010022");
        type(main, R.id.fixedline, "13800000005");
        type(main, R.id.size, "S");
        type(main, R.id.person, "李");
        type(main, R.id.person_link, "13900000005");
        click(view(main, R.id.checkbox));
        // Only the name is left empty, so submitting marks just that field and the form stays.
        click(view(main, R.id.queding));
        assertEquals(Color.RED, background(main, R.id.name_bg));
        assertEquals(Color.WHITE, background(main, R.id.sex_bg));
        assertTrue(shown(main) instanceof InforFragment);

        // Every field filled, but a code the server never confirmed holds the form back.
        type(main, R.id.name, "李小跑");
        type(main, R.id.yzm, "0");
        click(view(main, R.id.queding));
        assertTrue(shown(main) instanceof InforFragment);
        waitFor(() -> background(main, R.id.yzm_bg) == Color.RED);
    }

    @Test
    public void answersThatComeAfterTheFormOrPaymentIsLeftAreDropped() throws Exception {
        BackendServer server = TestSupport.server();
        MainActivity main = TestSupport.login("13800000003", TestSupport.PASSWORD);
        openForm(main, "13800000003");
        type(main, R.id.fixedline, "1380000000"); // a digit short: the server refuses to send a code
        // performClick without idling sends the code request and leaves before its refusal is
        // handled. settle then runs the looper long enough for the refusal to arrive, and the
        // screen must still be the statement page.
        view(main, R.id.yzmbtn).performClick();
        main.onBackPressed();
        settle();
        assertTrue(shown(main) instanceof StatementFragment);

        openForm(main, "13800000003");
        fillForm(main, server, "张小跑", "13800000003");
        click(view(main, R.id.queding));
        assertTrue(shown(main) instanceof PaymentFragment);
        // Payment is confirmed and then left at once. The wait below proves the server did record
        // the sign-up, and settle lets its answer arrive; that answer must not move the screen
        // away from the form shown after going back.
        view(main, R.id.queren).performClick();
        main.onBackPressed();
        waitFor(() -> {
            for (Map<String, String> s : server.signups.values()) if ("张小跑".equals(s.get("Cn_name"))) return true;
            return false;
        });
        settle();
        assertTrue(shown(main) instanceof InforFragment);
    }

    @Test
    public void eventListShowsAnEventWithAnEmptySignUpStart() {
        BackendServer server = TestSupport.server();
        Map<String, String> event = server.events.get(2);
        // Map.put returns the previous value, which the finally block puts back so the shared
        // event data is restored even when an assertion fails.
        String start = event.put("sSignTime", "");
        try {
            MainActivity main = TestSupport.login("13800000001", TestSupport.PASSWORD);
            ListView events = eventList(main);
            View row = events.getAdapter().getView(2, null, events);
            assertEquals("--" + event.get("eSignTime"), ((TextView) row.findViewById(R.id.timeView)).getText().toString());
        } finally {
            event.put("sSignTime", start);
        }
    }

    @Test
    public void myEventsPayAnswersUnpaidAndScoreAndRankingOpen() throws Exception {
        BackendServer server = TestSupport.server();
        // Orders to list: an unpaid one, and a paid one for the second tab (未领取).
        signUpByHand(server, "m1001", "赵跑跑");
        // The second order is marked paid so it falls under the second tab rather than 未付款.
        server.markPaid(signUpByHand(server, "m1002", "钱跑跑"));

        MainActivity main = TestSupport.login("13800000001", TestSupport.PASSWORD);
        click(main.itemMyEvent);
        click(((MyFragment) shown(main)).getView().findViewById(R.id.event));
        assertTrue(rowsShow(unpaid(main), "城市国际马拉松"));

        tapInRow(main, R.id.pay);
        assertTrue(shown(main) instanceof PayDemoFragment);
        // The pay screen's query answers not paid, so the status settles on 未支付 once the answer
        // arrives.
        waitFor(() -> text(main, R.id.pay_status).equals("未支付"));
        // The left title button goes back to my events before the next tap in the first row.
        click(main.findViewById(R.id.title_bar_left_menu));
        tapInRow(main, R.id.score);
        assertTrue(shown(main) instanceof ScoreFragment);
        assertEquals("赛事成绩", text(main, R.id.main_titleView));
        click(main.findViewById(R.id.title_bar_left_menu));
        tapInRow(main, R.id.order);
        assertTrue(shown(main) instanceof OrderFragment);
        assertEquals("赛事排名", text(main, R.id.main_titleView));

        // Rebuilt from its saved state, each tab keeps its own filter.
        click(main.findViewById(R.id.title_bar_left_menu));
        // In the rebuilt activity, MyEventFragment is looked up by its class name as tag. Tab 1
        // must list the paid order and not the unpaid one.
        MainActivity again = recreate(main);
        ListView paid = tabRows((MyEventFragment) again.getSupportFragmentManager()
                .findFragmentByTag(MyEventFragment.class.getName()), 1);
        assertTrue(rowsShow(paid, "湖畔半程马拉松"));
        assertFalse(rowsShow(paid, "城市国际马拉松"));
    }

    @Test
    public void servicesOpenEachPageWhoseEventsSetTheTitleAndGoBack() throws Exception {
        MainActivity main = TestSupport.login("13800000001", TestSupport.PASSWORD);
        click(main.itemEventService);
        // items and pages are parallel arrays: the i-th service item must load the i-th page under
        // /mrace/.
        int[] items = {R.id.attestation, R.id.dynamic, R.id.luck, R.id.together, R.id.photo, R.id.certificate};
        String[] pages = {"mobile", "news", "lottery", "together", "pics", "certification"};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shown(main) instanceof ServiceFragment);
            click(view(main, items[i]));
            assertTrue(shown(main) instanceof SampleFragment);
            WebView page = (WebView) view(main, R.id.notice_detail_webView);
            assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/mrace/" + pages[i] + ".html"));
            pageEvent(page, "marathonEventSetTitle", "{\"title\":\"赛事页" + i + "\"}");
            assertEquals("赛事页" + i, text(main, R.id.main_titleView));
            // The huidaoshoouye event goes back to ServiceFragment, which the next round's first
            // assertion checks.
            pageEvent(page, "huidaoshoouye", "{\"huiqu\":\"回到首页\"}");
        }
        assertTrue(shown(main) instanceof ServiceFragment);

        // Rebuilt from its saved state, a page loads its own address again.
        click(view(main, R.id.together));
        Fragment restored = recreate(main).getSupportFragmentManager().findFragmentByTag(SampleFragment.class.getName());
        WebView page = (WebView) restored.getView().findViewById(R.id.notice_detail_webView);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/mrace/together.html"));
    }

    @Test
    public void settingsShowTheVersion() {
        MainActivity main = TestSupport.login("13800000001", TestSupport.PASSWORD);
        click(main.itemSettings);
        assertTrue(shown(main) instanceof SettingFragment);
        assertEquals("版本号:1.0", text(main, R.id.version));
    }
}
