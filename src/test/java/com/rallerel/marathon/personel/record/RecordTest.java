package com.rallerel.marathon.personel.record;

import static com.rallerel.marathon.TestSupport.click;
import static com.rallerel.marathon.train.TrainTest.saveRun;
import static com.rallerel.marathon.train.TrainTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerel.marathon.MainActivity;
import com.rallerel.marathon.TestSupport;
import com.rallerel.marathon.controller.model.TrainInfo;
import com.rallerel.marathon.personel.MyFragment;
import com.rallerel.marathon.train.TrainFragment;
import com.rallerel.marathon.train.TrainTest;
import com.rallerel.marathon.widget.tubiao.HomeColumnar;
import com.rallerel.marathon.widget.tubiao.Score;
import com.wisdom_china.masaike.R;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The records of saved runs (list by month, detail, mile posts, speed curve, delete)
 * and the summary (totals, day/week/month bars). The runs are made on the training screen as in
 * TrainTest: 30 m steps every 10 s.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The title bar's right button. What it does depends on the screen shown.
     */
    static void titleRight(MainActivity main) {
        click(main.findViewById(R.id.title_bar_right_menu));
    }

    static void back(MainActivity main) {
        // The title bar's left button, not the system back.
        click(main.findViewById(R.id.title_bar_left_menu));
    }

    /** The summary's bars of this tab (day, week, month), once the pager shows it. */
    static Fragment tab(SummarizeFragment summary, int tab) {
        ((ViewPager) summary.getView().findViewById(R.id.pager)).setCurrentItem(tab);
        shadowIdle();
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". Idling
        // first lets the pager add the page, or this is null.
        return summary.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
    }

    static List<Score> scores(Fragment bars) {
        View chart = ((android.view.ViewGroup) bars.getView().findViewById(R.id.pillars)).getChildAt(0);
        // Reads HomeColumnar's private field "scores" by name. Renaming the field breaks this only
        // at run time.
        return ReflectionHelpers.getField((HomeColumnar) chart, "scores");
    }

    @Test
    public void recordsListTheRunByMonthAndOpenItsDetailThenDeleteIt() throws Exception {
        BackendServer server = TestSupport.server();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // where 我的 caches the avatar
        MainActivity main = TrainTest.login();
        click(main.itemMyEvent); // 我的
        MyFragment my = (MyFragment) main.getSupportFragmentManager().findFragmentByTag("myFragment");
        click(my.getView().findViewById(R.id.record));
        // No runs yet.
        assertEquals("0", text(shown(main).getView(), R.id.count));
        titleRight(main); // 数据详情
        RecordFragment records = (RecordFragment) shown(main);
        assertEquals(View.VISIBLE, records.firstrun.getVisibility());
        click(records.firstrun); // 点击开始第一次跑步
        assertTrue(shown(main) instanceof TrainFragment);

        String name = saveRun(main, 35); // 1.05 km, 00:05:51, 2.99 m/s, 73.2 kcal
        // The count after the save, which already uploaded the run.
        int uploaded = server.runs.size();
        titleRight(main); // the training screen's records button: the summary
        titleRight(main); // 数据详情
        records = (RecordFragment) shown(main);
        assertEquals(View.GONE, records.firstrun.getVisibility());
        ListView list = records.listView;
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Calendar months start at 0.
        assertEquals((Calendar.getInstance().get(Calendar.MONTH) + 1) + "月", text(row, R.id.month_name));
        assertEquals("1.05公里", text(row, R.id.month_dis));
        // 1.05 km in 351 s is about 10.769 km/h; the expected text is 10.76.
        assertEquals("10.76公里/小时", text(row, R.id.month_pace));
        assertEquals(name, text(row, R.id.timeView));
        assertEquals("1.05", text(row, R.id.disView));
        assertEquals("00:05:51", text(row, R.id.runtimeView));

        list.performItemClick(row, 0, 0);
        shadowIdle();
        DetailFragment detail = (DetailFragment) shown(main);
        View view = detail.getView();
        assertEquals("1.05", text(view, R.id.disView));
        assertEquals("00:05:51", text(view, R.id.timeView));
        // 351 s / 1.05 km = 334.3 s/km = 5.57 min/km, in decimal minutes rather than
        // minutes:seconds.
        assertEquals("5.57", text(view, R.id.paceView));
        assertEquals("10.76", text(view, R.id.speedView));
        // The start fix plus one per step: 35 + 1.
        assertEquals(36, detail.points.size()); // the track
        assertEquals(1, detail.mileages.size());
        assertEquals(uploaded, server.runs.size()); // uploaded when saved: not again

        click(view.findViewById(R.id.date)); // 分段详情
        MileageFragment mileage = (MileageFragment) shown(main);
        ListView posts = (ListView) mileage.getView().findViewById(R.id.mileagelist);
        assertEquals(1, posts.getAdapter().getCount());
        View post = posts.getAdapter().getView(0, null, posts);
        assertEquals("第1公里", text(post, R.id.mile));
        // 341 s as hours:minutes:seconds without padding.
        assertEquals("0:5:41", text(post, R.id.miletime));
        // 341 / 60 = 5.683.
        assertEquals("5.68", text(post, R.id.milepace)); // 341 s for the kilometre, in min/km
        // 3600 / 341 = 10.557.
        assertEquals("10.56", text(post, R.id.milespeed)); // and in km/h
        // 1000 m at 3 m/s = 333.3 s = 5.56 min.
        assertEquals("5.56", text(mileage.getView(), R.id.maxpace)); // min/km at 3 m/s steps
        // Made again as after a rotation, from the class and the arguments alone.
        again(main, mileage);
        mileage = (MileageFragment) shown(main);
        assertEquals(name, text(main.getWindow().getDecorView(), R.id.main_titleView));
        assertEquals(1, ((ListView) mileage.getView().findViewById(R.id.mileagelist)).getAdapter().getCount());
        // The first back goes to the original mileage screen and the second to the detail, since
        // again put the rebuilt one on top.
        back(main);
        back(main);

        again(main, shown(main));
        assertEquals(1, ((DetailFragment) shown(main)).mileages.size());
        assertEquals("1.05", text(shown(main).getView(), R.id.disView));
        back(main);

        detail = (DetailFragment) shown(main);
        click(detail.getView().findViewById(R.id.curve)); // 速度曲线
        ValueLineChartFragment curve = (ValueLineChartFragment) shown(main);
        assertEquals("10.76", text(curve.getView(), R.id.avgspeed));
        View chart = curve.getView().findViewById(R.id.linechart);
        assertTrue(chart.getWidth() > 0);
        long now = SystemClock.uptimeMillis();
        // A touch at the right edge picks the last point.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, chart.getWidth(), 1, 0));
        // 7.2 km/h is 2 m/s.
        assertEquals("7.2公里/小时", curve.speedView.getText().toString()); // the last fix's speed
        back(main);

        titleRight(main); // 删除
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(confirm.findViewById(R.id.confirmBtn));
        assertFalse(confirm.isShowing());
        records = (RecordFragment) shown(main);
        // With the only run deleted, the empty state shows again.
        assertEquals(View.VISIBLE, records.firstrun.getVisibility());
    }

    @Test
    public void summaryTotalsTheRunsAndDrawsTheDayWeekAndMonthBars() throws Exception {
        TestSupport.server();
        MainActivity main = TrainTest.login();
        saveRun(main, 35); // 1.05 km in 351 s, 73.2 kcal
        saveRun(main, 21); // 0.63 km in 211 s, 44.0 kcal
        titleRight(main); // the training screen's records button
        SummarizeFragment summary = (SummarizeFragment) shown(main);
        View view = summary.getView();
        assertEquals("2", text(view, R.id.count));
        // 1.05 + 0.63.
        assertEquals("1.68", text(view, R.id.dis));
        // 73.2 + 44.0.
        assertEquals("117.20", text(view, R.id.energy));
        assertEquals("1.05", text(view, R.id.firstDis)); // the longest
        assertEquals("5.56", text(view, R.id.firstPace)); // min/km at the slowest step, 3 m/s
        // 351 + 211 = 562 s.
        assertEquals("00:09:22", text(view, R.id.runtime));

        Date today = new Date();
        String[] firstBar = {new SimpleDateFormat("yyyy-MM-dd").format(today),
                LocalDate.now().with(DayOfWeek.MONDAY).toString(), // a Sunday in its own week
                new SimpleDateFormat("yyyy-MM").format(today)};
        for (int tab = 0; tab < 3; tab++) {
            List<Score> scores = scores(tab(summary, tab));
            // Each tab draws 15 bars.
            assertEquals(15, scores.size());
            // The first bar is the current period and holds both runs. The one after it is empty.
            assertEquals(1.68f, scores.get(0).score, 0); // this day, week, month: both runs
            assertEquals(0f, scores.get(1).score, 0);
            assertEquals(firstBar[tab], scores.get(0).date);
        }
        // The month bars made again as after a rotation: months still.
        again(main, tab(summary, 2));
        // The tab's kind must come back from the arguments alone.
        assertEquals(firstBar[2], scores(shown(main)).get(0).date);
    }

    @Test
    public void summaryRunTimeGoesPastADay() {
        TestSupport.server();
        MainActivity main = TrainTest.login();
        for (String name : new String[] {"2026-01-01 08:00:00", "2026-01-02 08:00:00"}) {
            TrainInfo info = new TrainInfo();
            info.trainname = name;
            info.runtime = "13:00:00";
            info.save();
        }
        titleRight(main); // the training screen's records button
        // 13:00:00 twice: the hours go past 24 and do not wrap.
        assertEquals("26:00:00", text(shown(main).getView(), R.id.runtime));
    }

    /** A device that writes decimals with a comma ends, saves and charts a run all the same. */
    @Test
    public void aCommaDecimalLocaleEndsSavesAndChartsTheRun() throws Exception {
        TestSupport.server();
        MainActivity main = TrainTest.login();
        Locale locale = Locale.getDefault();
        // Set after login, so only the run, its save and the charts are under the comma locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            // 3 steps of 30 m = 90 m.
            String name = saveRun(main, 3); // 0.09 km
            // The stored distance is parsed exactly despite the comma.
            assertEquals(0.09f, TrainInfo.find(name).distance, 0);
            titleRight(main);
            SummarizeFragment summary = (SummarizeFragment) shown(main);
            for (int tab = 0; tab < 3; tab++) {
                assertEquals(0.09f, scores(tab(summary, tab)).get(0).score, 0);
            }
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** An upload of a run not yet synced that fails after the user has left its detail still says so. */
    @Test
    public void anUploadFailingAfterTheDetailIsLeftSaysSo() throws Exception {
        BackendServer server = TestSupport.server();
        MainActivity main = TrainTest.login();
        String name = saveRun(main, 3);
        // Marked as not yet synced, so opening its detail sends it.
        TrainInfo.update(name, 0); // not yet synced
        titleRight(main);
        titleRight(main); // 数据详情
        RecordFragment records = (RecordFragment) shown(main);
        ListView list = records.listView;
        String[] session;
        synchronized (server) { // the server answers only once the detail is left, and with an error
            // A session of nulls makes the upload fail. put returns the old session for the
            // restore.
            session = server.tokens.put(records.oauth_token, new String[] {null, null});
            // While the monitor is held the server does not answer, so the detail is left before
            // the error comes.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            shadowIdle();
            assertTrue(shown(main) instanceof DetailFragment);
            back(main);
        }
        TestSupport.waitFor(() -> "网络不给力，请检查你的网络配置".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server) {
            server.tokens.put(records.oauth_token, session);
        }
        // The late error shows a toast but leaves the screen as it is.
        assertTrue(shown(main) instanceof RecordFragment);
    }

    /** Puts in the container, on the back stack, the fragment as the system makes it again. */
    static void again(MainActivity main, Fragment fragment) {
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container,
                Fragment.instantiate(main, fragment.getClass().getName(), fragment.getArguments()))
                .addToBackStack(null).commit();
        shadowIdle();
    }

    static void shadowIdle() {
        // Runs whatever is queued on the main looper.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
