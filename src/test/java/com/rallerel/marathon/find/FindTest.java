/*
 * Drives the find screens end to end under Robolectric against the test backend returned by
 * TestSupport.server(). Every test logs in, opens a row of the find menu, then acts on map
 * markers, runner lists, detail pages and run-group screens, and checks the server's follows,
 * groups and users collections after key actions. Helpers read list rows by rendering each adapter
 * item, tap the map at a projected coordinate and drive the tag filter dialog. Replies arrive
 * asynchronously and are awaited with waitFor. Fragment changes are flushed by idling the main
 * looper before the new view is read.
 */
package com.rallerel.marathon.find;

import static com.rallerel.marathon.TestSupport.click;
import static com.rallerel.marathon.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.rallerel.marathon.MainActivity;
import com.rallerel.marathon.TestSupport;
import com.rallerel.marathon.controller.model.TagType;
import com.rallerel.marathon.controller.model.UserInfo;
import com.rallerel.marathon.message.GroupDetailFragment;
import com.rallerel.marathon.message.ListFragment;
import com.wisdom_china.masaike.R;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Find runners on the map and by tags, a runner's detail, run groups. */
@RunWith(RobolectricTestRunner.class)
public class FindTest {

    @Before
    public void storageMounted() {
        // The screens cache avatars and logos on external storage, as on a phone with its storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * The container's fragment changes on each navigation, so callers look it up again after every
     * screen change instead of keeping the old one.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Logs in, opens 发现 from the menu and taps the given row of it. */
    private static MainActivity find(String mobile, int row) {
        MainActivity main = TestSupport.login(mobile, TestSupport.PASSWORD);
        // The menu click swaps the container's fragment, and the row is then looked up in that new
        // fragment's view.
        click(main.itemFind);
        click(shown(main).getView().findViewById(row));
        return main;
    }

    /** The activity rebuilt from the state it saves, as after a rotation or a process restart. */
    private static MainActivity recreate(MainActivity main) {
        Bundle state = new Bundle();
        // Going through Instrumentation runs the same save path as when the system destroys the
        // activity.
        new Instrumentation().callActivityOnSaveInstanceState(main, state);
        // A fresh activity set up with that bundle restores its fragments from it, while the old
        // activity stays as it was.
        return Robolectric.buildActivity(MainActivity.class).setup(state).get();
    }

    /** The fragment of that class which the rebuilt activity restored. */
    private static Fragment restored(MainActivity main, Class<?> type) {
        // This finds a fragment only if it was added with its class name as tag, which is how the
        // tests reach restored screens.
        return main.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of view id in each row of the list. */
    private static List<String> rows(ListView list, int id) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A missing adapter yields an empty list rather than a NullPointerException, so waitFor
        // can poll before the list is filled.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is built fresh with no recycled view, so the text reflects the adapter's
            // current data rather than what was last drawn.
            out.add(text(adapter.getView(i, null, list), id));
        }
        return out;
    }

    private static void tap(MapView map, double latitude, double longitude) {
        // The map's own projection turns the coordinate into pixels, so the tap lands on a marker
        // at that place whatever the zoom or centre.
        Point p = map.getMap().getProjection().toScreenLocation(new LatLng(latitude, longitude));
        // A down and an up at the same point, 10 ms apart, make a single tap.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    private static PopupWindow popup() {
        // The latest popup stays the same object until another is shown, which lets tests prove
        // that a tap opened nothing new.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void choose(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            // Clicks every child whose text matches. With no match nothing is clicked and the
            // group keeps its prior choice. Each child is cast to TextView, so the group must hold
            // only text views.
            if (((TextView) group.getChildAt(i)).getText().toString().equals(label)) click(group.getChildAt(i));
        }
    }

    /** Opens the filter of the tag list, picks the given tag and sex (null: leave as is) and submits. */
    private static void filter(MainActivity main, String tag, String sex) {
        click(main.findViewById(R.id.title_bar_right_menu));
        // The dialog opened by the title bar button is taken as the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (tag != null) choose((ViewGroup) dialog.findViewById(R.id.vg2), tag);
        if (sex != null) choose((ViewGroup) dialog.findViewById(R.id.vg1), sex);
        // Submitting with both choices skipped sends whatever the dialog already holds.
        click(dialog.findViewById(R.id.submit));
    }

    @Test
    public void nearbyRunnersAreMarkersWhosePopupFollowsUnfollowsAndOpensAChat() {
        BackendServer server = TestSupport.server();
        MainActivity main = find("13800000001", R.id.trainning);
        MapView map = (MapView) shown(main).getView().findViewById(R.id.baiduMap);

        // Markers appear only after the nearby query returns, so the tap is retried until one
        // opens a popup.
        waitFor(() -> {
            tap(map, 39.9300, 116.4200); // 晨跑老张, no avatar
            return popup() != null;
        });
        View view = popup().getContentView();
        assertEquals("晨跑老张", text(view, R.id.uname));
        // The popup fills in the last run and the follow state after it opens, so both are
        // awaited.
        waitFor(() -> text(view, R.id.lastrun).startsWith("6.0公里") && text(view, R.id.follow).equals("添加关注"));

        click(view.findViewById(R.id.follow));
        waitFor(() -> text(view, R.id.follow).equals("取消关注"));
        // The entry 12>56 pairs the logged-in user 12 with 56, the runner shown in the popup.
        assertTrue(server.follows.contains("12>56"));
        click(view.findViewById(R.id.follow));
        waitFor(() -> text(view, R.id.follow).equals("添加关注"));
        assertFalse(server.follows.contains("12>56"));
        click(view.findViewById(R.id.mess));
        // Starting the chat is seen only through the log. The last item under that tag must carry
        // the runner's id and name.
        List<ShadowLog.LogItem> chat = ShadowLog.getLogsForTag("RongIM");
        assertEquals("startPrivateChat 56 晨跑老张", chat.get(chat.size() - 1).msg);

        // Dismissing first means the popup read next is a new one.
        popup().dismiss();
        tap(map, 39.9150, 116.4040);
        assertEquals("马拉松小李", text(popup().getContentView(), R.id.uname));
        PopupWindow last = popup();
        tap(map, 31.2304, 121.4737); // 官方教练 in Shanghai: beyond the 100 km asked for, no marker
        // The same popup object proves the far tap opened no new one.
        assertSame(last, popup());
    }

    @Test
    public void similarRunnersListWithTheirLastRunAndTheFilterNarrowsByTagAndSex() {
        TestSupport.server();
        MainActivity main = find("13800000001", R.id.tag);
        ListView list = ((TagFragment) shown(main)).friend_list;

        // 跑者小王's first tag is PB 5公里, which 夜跑阿美 shares
        waitFor(() -> rows(list, R.id.lastrun).size() == 1 && rows(list, R.id.lastrun).get(0).contains("6.5公里"));
        assertEquals(Arrays.asList("夜跑阿美"), rows(list, R.id.uname));
        // Opening the filter empties the list, and the list shows it at once
        click(main.findViewById(R.id.title_bar_right_menu));
        // The dialog is dismissed without submitting, and the count is read at once with no wait.
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(0, list.getCount());

        // The filter's tag choices come from stored tag types, so the test waits until all 19 are
        // stored.
        waitFor(() -> TagType.findAll().size() == 19);
        filter(main, "PB 全马", "女");
        waitFor(() -> rows(list, R.id.uname).equals(Arrays.asList("马拉松小李")));

        // Nothing chosen: everyone but me, whatever was chosen before
        filter(main, null, null);
        waitFor(() -> rows(list, R.id.uname).containsAll(Arrays.asList("马拉松小李", "晨跑老张", "夜跑阿美", "官方教练")));
        // The logged-in runner is left out of the unfiltered list.
        assertFalse(rows(list, R.id.uname).contains("跑者小王"));
    }

    @Test
    public void aTopTrainersDetailFollowsThenUnfollows() {
        BackendServer server = TestSupport.server();
        MainActivity main = find("13800000001", R.id.traintime);
        // The top-trainers row reuses TagFragment and its friend_list.
        ListView list = ((TagFragment) shown(main)).friend_list;
        waitFor(() -> rows(list, R.id.uname).contains("晨跑老张"));
        // The index is looked up by name because the test does not fix the row order.
        int row = rows(list, R.id.uname).indexOf("晨跑老张");
        waitFor(() -> rows(list, R.id.lastrun).get(row).contains("6.0公里"));
        // A null view with position and id both equal to the row is enough for the item click
        // listener.
        list.performItemClick(null, row, row);
        // Idling runs the pending fragment transaction, so the detail view read next is the new
        // screen.
        shadowOf(Looper.getMainLooper()).idle();

        View detail = shown(main).getView();
        assertEquals("晨跑老张", text(detail, R.id.uname));
        assertEquals("6.0", text(detail, R.id.disView));
        assertEquals("00:40:00", text(detail, R.id.timeView)); // the stand-in's 40-minute run, in any zone
        // Waiting for the stored person as well as the button means the later follower check reads
        // the server's reply.
        waitFor(() -> text(detail, R.id.follow).equals("添加关注") && UserInfo.findPerson("56").follower == 1);
        click(detail.findViewById(R.id.follow));
        waitFor(() -> text(detail, R.id.follow).equals("取消关注"));
        assertTrue(server.follows.contains("12>56"));
        click(detail.findViewById(R.id.follow));
        waitFor(() -> text(detail, R.id.follow).equals("添加关注"));
        assertFalse(server.follows.contains("12>56"));
        // The stored person is read after unfollowing. following drops to 0 while follower keeps
        // the 1 seen before.
        UserInfo stored = UserInfo.findPerson("56");
        assertEquals(0, stored.following);
        assertEquals(1, stored.follower); // 晨跑老张 still follows me
    }

    @Test
    public void joinANearbyGroupSeeYourselfAmongItsMembersAndItsRankingThenLeaveIt() {
        BackendServer server = TestSupport.server();
        // This mobile belongs to user 78, not yet a member of the chosen group.
        MainActivity main = find("13800000004", R.id.rungroup);
        ListView groups = ((RunGroupFragment) shown(main)).groupList;
        waitFor(() -> rows(groups, R.id.uname).equals(Arrays.asList("奥森夜跑团", "朝阳跑团")));

        // Position 1 is 朝阳跑团, stored on the server as group "1".
        groups.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        View detail = shown(main).getView();
        assertEquals("朝阳跑团", text(detail, R.id.groupName));
        waitFor(() -> "未加入该跑团".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        click(detail.findViewById(R.id.applygroup));
        waitFor(() -> "加入成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.groups.get("1").members.contains("78"));
        // Joining again by mistake: the server refuses it, nothing changes
        click(detail.findViewById(R.id.applygroup));
        waitFor(() -> "你已加入该跑团".equals(ShadowToast.getTextOfLatestToast()));
        // The exact list shows 78 was appended once, after the three earlier members.
        assertEquals(Arrays.asList("12", "34", "56", "78"), server.groups.get("1").members);

        click(detail.findViewById(R.id.allmerber));
        ListView members = (ListView) shown(main).getView().findViewById(R.id.message_list);
        waitFor(() -> rows(members, R.id.uname).equals(Arrays.asList("跑者小王", "马拉松小李", "晨跑老张", "夜跑阿美")));
        // Index 2 is 晨跑老张 by the order just awaited, and this row's lastrun shows a time.
        waitFor(() -> rows(members, R.id.lastrun).get(2).contains("00:40:00")); // 晨跑老张's last run
        main.onBackPressed();
        // After back and idling, the group detail is in the container again for the next clicks.
        shadowOf(Looper.getMainLooper()).idle();

        click(shown(main).getView().findViewById(R.id.toplayout));
        assertTrue(shown(main) instanceof GroupDetailFragment);
        View info = shown(main).getView();
        click(info.findViewById(R.id.Ranking));
        assertTrue(shown(main) instanceof ListFragment);
        ListView ranking = (ListView) shown(main).getView().findViewById(R.id.message_list);
        // The ranking order differs from the member order, so this checks ranking and not the
        // member list.
        waitFor(() -> rows(ranking, R.id.uname).equals(Arrays.asList("马拉松小李", "跑者小王", "夜跑阿美", "晨跑老张")));
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        click(shown(main).getView().findViewById(R.id.quitGroup));
        waitFor(() -> "退出成功".equals(ShadowToast.getTextOfLatestToast()));
        // Quitting removes 78 and leaves the other members in their order.
        assertEquals(Arrays.asList("12", "34", "56"), server.groups.get("1").members);
    }

    @Test
    public void nearbyRunnersOfUnsetSexHaveMarkersAndARebuiltMapShowsOnlyTheNewAnswer() {
        BackendServer server = TestSupport.server();
        // The finally block puts both changed fields back even when an assertion fails.
        server.users.get("56").sex = 0;
        try {
            MainActivity main = find("13800000001", R.id.trainning);
            Fragment shown = shown(main);
            waitFor(() -> {
                // The map is looked up inside the loop from the fragment held before the rebuild.
                tap((MapView) shown.getView().findViewById(R.id.baiduMap), 39.9300, 116.4200); // 晨跑老张
                return popup() != null;
            });
            assertEquals("晨跑老张", text(popup().getContentView(), R.id.uname));

            // 马拉松小李 moves away, then the map's view is rebuilt as on coming back to it
            server.users.get("34").lat = 31.0;
            FragmentManager fm = main.getSupportFragmentManager();
            // Each transaction is executed at once, so the fragment's view is destroyed and
            // rebuilt before the map is read.
            fm.beginTransaction().detach(shown).commit();
            fm.executePendingTransactions();
            fm.beginTransaction().attach(shown).commit();
            fm.executePendingTransactions();
            // The map must be looked up again because attach gave the fragment a new view.
            MapView map = (MapView) shown.getView().findViewById(R.id.baiduMap);
            waitFor(() -> {
                tap(map, 39.9960, 116.3900); // 夜跑阿美
                // The popup may still be the one from before, so the loop waits on the name rather
                // than on any popup.
                return text(popup().getContentView(), R.id.uname).equals("夜跑阿美");
            });
            PopupWindow last = popup();
            tap(map, 39.9150, 116.4040); // where 马拉松小李 was: no marker
            // The same popup object proves no marker remains at the old place.
            assertSame(last, popup());
        } finally {
            server.users.get("56").sex = 1;
            server.users.get("34").lat = 39.9150;
        }
    }

    @Test
    public void theAuthorityRowListsOfficialRunnersAcrossRecreationAndARowOpensItsDetail() {
        TestSupport.server();
        MainActivity main = find("13800000001", R.id.authority);
        // The authority row opens SampleFragment, whose friend_list is read directly.
        ListView list = ((SampleFragment) shown(main)).friend_list;
        waitFor(() -> rows(list, R.id.uname).equals(Arrays.asList("官方教练")));

        MainActivity again = recreate(main);
        // The rebuilt activity's list is reached through its restored fragment, and it must reload
        // the same runner.
        ListView restored = ((SampleFragment) restored(again, SampleFragment.class)).friend_list;
        waitFor(() -> rows(restored, R.id.uname).equals(Arrays.asList("官方教练")));
        restored.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("官方教练", text(shown(again).getView(), R.id.uname));
        // A second recreation must restore the detail fragment with the same runner.
        assertEquals("官方教练", text(restored(recreate(again), FindDetailFragment.class).getView(), R.id.uname));
    }

    @Test
    public void aRunGroupsDetailAndItsInfoKeepTheGroupAcrossRecreation() {
        TestSupport.server();
        MainActivity main = find("13800000004", R.id.rungroup);
        ListView groups = ((RunGroupFragment) shown(main)).groupList;
        waitFor(() -> rows(groups, R.id.uname).equals(Arrays.asList("奥森夜跑团", "朝阳跑团")));
        groups.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        MainActivity again = recreate(main);
        // The restored group detail must keep the group chosen before recreation.
        View detail = restored(again, RunGroupDetailFragment.class).getView();
        assertEquals("朝阳跑团", text(detail, R.id.groupName));
        click(detail.findViewById(R.id.toplayout));
        assertTrue(shown(again) instanceof GroupDetailFragment);
        // The info screen opened after one recreation must show the same group after another.
        assertEquals("朝阳跑团", text(restored(recreate(again), GroupDetailFragment.class).getView(), R.id.groupName));
    }
}
