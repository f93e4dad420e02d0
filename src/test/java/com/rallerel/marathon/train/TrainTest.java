package com.rallerel.marathon.train;

import static com.rallerel.marathon.TestSupport.click;
import static com.rallerel.marathon.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.rallerel.marathon.MainActivity;
import com.rallerel.marathon.TestSupport;
import com.rallerel.marathon.controller.model.GPSLocation;
import com.rallerel.marathon.controller.model.MilePost;
import com.rallerel.marathon.controller.model.SummarizedVO;
import com.rallerel.marathon.controller.model.TrainInfo;
import com.wisdom_china.masaike.R;

import backend.BackendServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.DecimalFormat;
import java.time.Duration;
import java.util.List;

/**
 * A run on the first screen fed with GPS fixes through the platform's location
 * manager (the location stand-in passes them on), and saving it on the result screen.
 * The runner goes north in steps of 30 m, one fix every 10 s: 2.73-3.0 m/s all along.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainTest {
    static final double LAT = 39.9, LNG = 116.4;
    /** Metres per degree of latitude on the sphere DistanceUtil measures on. */
    static final double M_PER_DEG = 6371000 * Math.PI / 180;
    /** Seed user 13800000001's weight (kg), stored at login, which the calories use. */
    static final double WEIGHT = 65;
    /**
     * Two decimals, so that expected values can be compared as text with what the screen shows.
     */
    static final DecimalFormat DF = new DecimalFormat("0.00");

    /** A fix `north` metres north of the start, at the given platform speed (m/s) and accuracy (m). */
    public static void fix(MainActivity main, double north, float speed, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // Only the latitude moves, so each step is a straight run north: 30 m is 30 / 111194.9 ≈
        // 0.0002698 degrees.
        location.setLatitude(LAT + north / M_PER_DEG);
        location.setLongitude(LNG);
        location.setSpeed(speed);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Runs the main looper so that the app's listeners get the fix before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A good fix: 2 m/s (7.2 km/h on the app's side), 10 m accuracy. */
    public static void fix(MainActivity main, double north) {
        fix(main, north, 2, 10);
    }

    /**
     * Logs in seed user 12 (65 kg). From then on a drawing frame moves the clock by 1 ms instead
     * of 16, so that the frames of many fixes add up to less than a second of the run's clock.
     */
    public static MainActivity login() {
        MainActivity main = TestSupport.login("13800000001", TestSupport.PASSWORD);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        return main;
    }

    public static void idle(int seconds) {
        // Moves the looper's clock on by that many seconds and runs whatever falls due, such as
        // the run clock's ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps 开始 and waits out the 5 s countdown: the clock then shows 1 s. */
    public static void start(TrainFragment train) {
        train.startRunbtn.performClick();
        idle(5);
        assertEquals("00:00:01", train.time.getText().toString());
    }

    /** One fix where the runner stands, then `steps` fixes `metres` apart, `every` seconds apart. */
    public static void run(MainActivity main, double from, int steps, double metres, int every) {
        // The first fix only sets where the runner stands, so a run covers steps x metres: 17 x 30
        // = 510 m.
        fix(main, from);
        for (int k = 1; k <= steps; k++) {
            idle(every);
            fix(main, from + k * metres);
        }
    }

    /**
     * Calories as TrainFragment counts them while the average speed stays in one band of
     * sportsCaloriesFactor.xml: seconds x weight / 60 x that band's factor.
     */
    static String calories(int seconds, double factor) {
        // For example, calories(171, 0.1925) = 171 x 65 / 60 x 0.1925 = 35.66.
        return DF.format(seconds * WEIGHT / 60 * factor);
    }

    /**
     * A run of `steps` 30 m steps from the training screen shown, ended and saved; returns its
     * name (its start time). The app stamps the start 5 s ahead for the countdown, which a phone
     * spends on the wall clock, so the test lets that much real time pass before 结束.
     */
    public static String saveRun(MainActivity main, int steps) throws InterruptedException {
        TrainFragment train = (TrainFragment) shown(main);
        start(train);
        long started = System.currentTimeMillis();
        run(main, 0, steps, 30, 10);
        // Sleeps only for whatever part of the 5 s has not already passed. The max(0, ...) keeps
        // the wait from going negative when the run itself took longer.
        Thread.sleep(Math.max(0, started + 5000 - System.currentTimeMillis()));
        click(train.endRunbtn);
        ResultFragment result = (ResultFragment) shown(main);
        click(main.findViewById(R.id.title_bar_right_menu)); // 保存
        waitFor(() -> shown(main) instanceof TrainFragment);
        return result.getArguments().getString("trainname");
    }

    @Test
    public void runShowsDistanceTimeSpeedPaceAndCaloriesThroughPauseAndEnd() {
        MainActivity main = login();
        TrainFragment train = (TrainFragment) shown(main);
        train.startRunbtn.performClick();
        assertEquals(View.VISIBLE, train.downtimeView.getVisibility());
        assertEquals("5", train.downtimeView.getText().toString());
        assertEquals(View.GONE, train.startRunbtn.getVisibility());
        idle(5);
        assertEquals(View.GONE, train.downtimeView.getVisibility());

        // 17 steps of 30 m make 510 m, shown as "0.51". The clock reads 1 s after the countdown
        // plus 170 s, which is 171 s, shown as 00:02:51.
        run(main, 0, 17, 30, 10);
        assertEquals("0.51", train.disView.getText().toString());
        assertEquals("00:02:51", train.time.getText().toString());
        // 510 / 171 = 2.98 m/s, which is 10.74 km/h.
        assertEquals(DF.format(510 / 171.0 * 3.6), train.speedView.getText().toString()); // km/h
        // 171 s / 0.51 km / 60 = 5.59 min/km.
        assertEquals(DF.format(171 / 0.51 / 60), train.paceView.getText().toString()); // min/km
        assertEquals(calories(171, 0.1925), train.energyView.getText().toString());

        click(train.pauseRunbtn);
        assertEquals("继续", train.pauseRunbtn.getText().toString());
        idle(60);
        // 810 is 510 + 300.
        fix(main, 810); // walked 300 m while paused: not counted
        assertEquals("00:02:51", train.time.getText().toString());
        assertEquals("0.51", train.disView.getText().toString());
        click(train.pauseRunbtn);
        assertEquals("暂停", train.pauseRunbtn.getText().toString());
        // 18 more steps add 540 m, for 1050 m, and 180 s, for 351 s.
        for (int k = 1; k <= 18; k++) {
            idle(10);
            fix(main, 810 + 30 * k);
        }
        assertEquals("1.05", train.disView.getText().toString());
        assertEquals("00:05:51", train.time.getText().toString());
        // 1050 / 351 x 3.6 = 10.77.
        assertEquals(DF.format(1050 / 351.0 * 3.6), train.speedView.getText().toString());
        assertEquals(DF.format(351 / 1.05 / 60), train.paceView.getText().toString());
        assertEquals(calories(351, 0.1925), train.energyView.getText().toString());

        click(train.endRunbtn);
        ResultFragment result = (ResultFragment) shown(main);
        View view = result.getView();
        assertEquals("1.05", text(view, R.id.disView));
        assertEquals("00:05:51", text(view, R.id.timeView));
        // 351 / 1.05 / 60 = 5.57.
        assertEquals("5.57", text(view, R.id.paceView));
        // 2.99 x 3.6 = 10.764. The screen gives 10.76 here, against the 10.77 shown while running.
        assertEquals("10.76", text(view, R.id.speedView)); // the average, 2.99 m/s, in km/h
        // 351 x 65 / 60 x 0.1925 = 73.198. It shows as 73.20 on the training screen and as 73.2
        // here.
        assertEquals("73.2", text(view, R.id.energyView));
        // These are the 18 fixes before the pause and 18 after it. The fix taken while paused is
        // not among them.
        assertEquals(36, result.points.size());
        assertEquals(21f, (float) ReflectionHelpers.getField(result.mBaiduMap, "maxZoom"), 0); // the map's own
        assertEquals(3f, (float) ReflectionHelpers.getField(result.mBaiduMap, "minZoom"), 0);
    }

    @Test
    public void savingStoresTheRunItsTrackMilePostsAndSummariesAndUploadsIt() throws Exception {
        BackendServer server = TestSupport.server();
        MainActivity main = login();
        int uploaded = server.runs.size();
        // 35 steps x 30 m = 1050 m, and the clock reads 1 s + 350 s = 351 s.
        String name = saveRun(main, 35); // 1.05 km in 351 s, ended without a pause

        assertEquals("训练数据上传成功", ShadowToast.getTextOfLatestToast());
        TrainInfo info = TrainInfo.find(name);
        assertEquals(1.05f, info.distance, 0);
        assertEquals("00:05:51", info.runtime);
        assertEquals(73.2f, info.energy, 0);
        assertEquals(5.57f, info.pace, 0);
        assertEquals(2.99f, info.speed, 0);
        assertEquals(1, info.isdel); // uploaded
        // The fix at the start plus the 35 steps.
        assertEquals(36, GPSLocation.find(name).size());
        List<MilePost> posts = MilePost.find(name);
        assertEquals(1, posts.size());
        assertEquals("第1公里", posts.get(0).mileName);
        // The first step at or past 1000 m is step 34, at 1020 m. It comes at 1 + 340 = 341 s,
        // stored in ms.
        assertEquals(341000L, (long) posts.get(0).usedtime);
        List<SummarizedVO> summaries = SummarizedVO.findAll();
        assertEquals(3, summaries.size()); // day, week, month
        for (SummarizedVO summary : summaries) {
            assertEquals(1.05f, summary.distance, 0);
            // The summaries count seconds, whereas the mile posts count milliseconds.
            assertEquals(351L, (long) summary.timeUsed);
            assertEquals("12", summary.uid);
        }

        assertEquals(uploaded + 1, server.runs.size());
        BackendServer.Run run = server.runs.get(uploaded);
        assertEquals("12", run.uid);
        assertEquals(1050, run.distance, 0.01);
        assertEquals(73.2, run.calories, 0.01);
        // Seconds per kilometre: 5.57 min/km x 60 = 334.2.
        assertEquals(334.2, run.pace, 0.01);
        JSONArray track = new JSONArray(run.locations);
        assertEquals(36, track.length());
        // 7.2 is the fix's 2 m/s in km/h. The prefix relies on Double.toString giving "39.9" and
        // "116.4".
        assertTrue(track.getString(0).startsWith(LAT + "," + LNG + ",7.2,"));
    }

    /** Step speeds are over the run's seconds since the step's first fix: all here 10 s on. */
    @Test
    public void fixesTheRunRejects() {
        MainActivity main = login();
        TrainFragment train = (TrainFragment) shown(main);
        start(train);
        fix(main, 0);
        idle(10);
        // 10.1 x 3.6 = 36.36.
        fix(main, 30, 10.1f, 10); // 36.36 km/h, over 10 m/s: too fast
        fix(main, 30, 2, 0); // no accuracy
        fix(main, 30, 2, 1000); // accuracy 1000 m
        // This is measured from the fix at 0, because no rejected fix replaces it.
        fix(main, 4); // 4 m in 10 s, under 0.5 m/s
        // 210 m in 10 s is 21 m/s.
        fix(main, 210); // 210 m in 10 s, over 20 m/s
        assertEquals("0.00", train.disView.getText().toString());
        // The clock has not moved since idle(10), so this is 30 m over 10 s, or 3 m/s, again from
        // the fix at 0.
        fix(main, 30);
        assertEquals("0.03", train.disView.getText().toString());
        idle(10);
        // 30 m more over another 10 s. Its own speed is 3.4 x 3.6 = 12.24 km/h.
        fix(main, 60, 3.4f, 10); // 12.24 km/h, a running pace: counted
        assertEquals("0.06", train.disView.getText().toString());
        click(train.endRunbtn);
        // The fixes at 0, 30 and 60. None of the rejected ones is kept.
        assertEquals(3, ((ResultFragment) shown(main)).points.size());
    }

    /**
     * A step's speed is over the time between its fixes, 10 s here, and the fastest and slowest
     * hold through the flush of the track buffers at 200 points.
     */
    @Test
    public void stepSpeedsTakeTheTimeBetweenFixesAndHoldThroughAFlush() {
        MainActivity main = login();
        TrainFragment train = (TrainFragment) shown(main);
        start(train);
        fix(main, 0);
        idle(10);
        // 60 m in 10 s is 6 m/s.
        fix(main, 60); // 6 m/s
        // 200 steps at 3 m/s, so with the two fixes before them the track passes 200 points.
        run(main, 60, 200, 30, 10); // 3 m/s; the buffers are flushed at 200 points
        click(train.endRunbtn);
        ResultFragment result = (ResultFragment) shown(main);
        assertEquals(6f, result.getArguments().getFloat("maxSpeed"), 0.01f);
        assertEquals(3f, result.getArguments().getFloat("minSpeed"), 0.01f);
    }

    /** Ten minutes paused end the run; the next starts with its countdown, from 0 s. */
    @Test
    public void thePauseTimerEndsTheRunAndTheNextStartsAfresh() {
        MainActivity main = login();
        TrainFragment train = (TrainFragment) shown(main);
        start(train);
        run(main, 0, 3, 30, 10);
        click(train.pauseRunbtn);
        // 600 s is the ten minutes of pause.
        idle(600);
        assertTrue(shown(main) instanceof ResultFragment);
        click(main.findViewById(R.id.title_bar_left_menu)); // 删除
        train.startRunbtn.performClick();
        assertEquals("5", train.downtimeView.getText().toString());
        idle(5);
        assertEquals("00:00:01", train.time.getText().toString());
    }

    /**
     * One location client and one GPS status listener however often the screen is shown again
     * or 开始 is tapped; left by back, they, the clock's ticks and a paused run's auto-end timer
     * go with the screen.
     */
    @Test
    public void leavingTheTrainingScreenReleasesItsListenersClockAndPauseTimer() {
        MainActivity main = login();
        ShadowLocationManager gps = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
        // Leaving for settings and coming back shows the training screen a second time. It must
        // still hold one listener of each kind.
        click(main.itemSettings);
        click(main.itemTrain);
        TrainFragment train = (TrainFragment) shown(main);
        assertEquals(1, gps.getLocationUpdateListeners().size());
        assertEquals(1, gps.getGpsStatusListeners().size());
        train.startRunbtn.performClick();
        // Tapping 开始 must not add a second status listener.
        assertEquals(1, gps.getGpsStatusListeners().size());
        main.onBackPressed(); // during the countdown
        assertEquals(0, gps.getLocationUpdateListeners().size());
        assertEquals(0, gps.getGpsStatusListeners().size());
        // Lets the countdown run out after the screen has gone.
        idle(5);

        click(main.itemTrain);
        start((TrainFragment) shown(main));
        click(((TrainFragment) shown(main)).pauseRunbtn);
        main.onBackPressed();
        // A full ten minutes paused. With the timer gone, no result screen appears and the
        // container stays empty.
        idle(600);
        assertTrue(shown(main) == null);
    }

    @Test
    public void aMilePostAtEachWholeKilometre() {
        MainActivity main = login();
        TrainFragment train = (TrainFragment) shown(main);
        start(train);
        // 70 steps make 2100 m over 701 s.
        run(main, 0, 70, 30, 10);
        click(train.endRunbtn);
        ResultFragment result = (ResultFragment) shown(main);
        assertEquals(2, result.mileages.size());
        List<MilePost> posts = MilePost.find(result.getArguments().getString("trainname"));
        assertEquals("第1公里", posts.get(0).mileName);
        // Step 34 reaches 1020 m, so the post records the 33 x 30 = 990 m before it.
        assertEquals(0.99f, posts.get(0).distance, 0.001f); // the total before the crossing step
        assertEquals(341000L, (long) posts.get(0).usedtime);
        assertEquals("第2公里", posts.get(1).mileName);
        // Step 67 reaches 2010 m at 671 s, and the post records the 66 x 30 = 1980 m before it.
        assertEquals(1.98f, posts.get(1).distance, 0.001f);
        assertEquals(671000L, (long) posts.get(1).usedtime);
        assertEquals(3600f / 341, posts.get(0).speed, 0.001f); // km/h over the kilometre's 341 s
        assertEquals(330f / 60, posts.get(1).pace, 0.001f); // min/km over the second's 330 s
        // The second post sits at the fix that crossed 2 km, 2010 m north.
        assertEquals(LAT + 2010 / M_PER_DEG, result.mileages.get(1).latitude, 1e-9);

        click(main.findViewById(R.id.title_bar_left_menu)); // 删除, then a short run: no post of its own
        train = (TrainFragment) shown(main);
        start(train);
        run(main, 0, 10, 30, 10);
        click(train.endRunbtn);
        assertTrue(((ResultFragment) shown(main)).mileages.isEmpty());
    }

    /**
     * The table lists speeds falling; an average between two of them takes the factor of the
     * faster: 1.45-1.55 m/s (between 1.8 and 1.3) 0.0875, 2.73-2.9 m/s (3.2, 2.7) 0.1925,
     * 4.14-4.28 m/s (4.5, 4.0) 0.2888. Three runs one after the other, each thrown away with 删除.
     */
    @Test
    public void theCalorieFactorFollowsTheAverageSpeedAndDeleteDiscardsTheRun() {
        MainActivity main = login();
        // Each row gives metres per step, seconds per step, the clock after 3 steps (1 + 3 x step
        // seconds) and the expected factor. The averages are 48 / 31 = 1.55, 90 / 31 = 2.90 and
        // 261 / 61 = 4.28 m/s.
        Object[][] runs = {{16, 10, 31, 0.0875}, {30, 10, 31, 0.1925}, {87, 20, 61, 0.2888}};
        for (Object[] r : runs) {
            TrainFragment train = (TrainFragment) shown(main);
            start(train);
            run(main, 0, 3, (Integer) r[0], (Integer) r[1]);
            assertEquals(calories((Integer) r[2], (Double) r[3]), train.energyView.getText().toString());
            click(train.endRunbtn);
            String name = ((ResultFragment) shown(main)).getArguments().getString("trainname");
            click(main.findViewById(R.id.title_bar_left_menu)); // 删除
            assertTrue(shown(main) instanceof TrainFragment);
            assertTrue(GPSLocation.find(name).isEmpty());
        }
        assertTrue(TrainInfo.findAll().isEmpty());
    }

    @Test
    public void endingDuringTheCountdownDiscardsTheRun() {
        MainActivity main = login();
        TrainFragment train = (TrainFragment) shown(main);
        train.startRunbtn.performClick();
        // Tapped while the countdown still runs.
        train.endRunbtn.performClick();
        // Waits well past the 5 s countdown, and the fixes that follow must not be recorded.
        idle(10);
        fix(main, 0);
        fix(main, 30);
        assertTrue(shown(main) == train);
        assertEquals(View.VISIBLE, train.startRunbtn.getVisibility());
        assertEquals(View.GONE, train.runningView.getVisibility());
        assertEquals("00:00:00", train.time.getText().toString());
        assertEquals("0.00", train.disView.getText().toString());
        assertTrue(GPSLocation.findAll().isEmpty());

        start(train); // a new countdown from 5
        // The fix at 30 only sets the start again, so one 30 m step shows as "0.03".
        run(main, 30, 1, 30, 10);
        assertEquals("0.03", train.disView.getText().toString());
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
