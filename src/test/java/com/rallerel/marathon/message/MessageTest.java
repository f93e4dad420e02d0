/*
 * Drives the logged-in main activity under Robolectric, against the shared backend server from
 * TestSupport, through two areas: the message item's friend list and the add screen's searches for
 * runners and run groups. Static helpers do the common steps. They find the fragment in the
 * container, read row text by asking the list's adapter to draw each row, tap rows, and type a key
 * and then fire the keyboard's search action. Tests check which users are listed, their last-run
 * text, which detail screen a tap opens, and that the detail's send button logs a private-chat
 * start. Two tests switch the default locale to German and restore it in finally.
 */
package com.rallerel.marathon.message;

import static com.rallerel.marathon.TestSupport.click;
import static com.rallerel.marathon.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerel.marathon.MainActivity;
import com.rallerel.marathon.TestSupport;
import com.rallerel.marathon.controller.model.UserInfo;
import com.rallerel.marathon.find.FindDetailFragment;
import com.rallerel.marathon.find.RunGroupDetailFragment;
import com.wisdom_china.masaike.R;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The Message item's friends tab, and the add screen's search for runners and run groups. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /**
     * The fragment that currently fills the main container; tests compare its type after a click
     * to learn which screen is showing.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(View parent, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // parent has no such child, so the test fails at that step.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of a view in a list row, as the list's adapter draws the row. */
    private static String row(ListView list, int position, int id) {
        // Passing null as the recycled view makes the adapter inflate a fresh row on each call, so
        // reading a row does not depend on what the ListView has laid out.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    /** The position of the row that shows the given name, or -1. */
    private static int rowOf(ListView list, String name) {
        // Scans the adapter rows in order and returns the first match, so with duplicate names the
        // lower position wins. An empty adapter gives -1, and a null adapter throws, which is why
        // callers wait for an adapter first.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row(list, i, R.id.uname).equals(name)) return i;
        }
        return -1;
    }

    private static void tapRow(ListView list, int position) {
        // The position is passed as both position and id. The clicked view is a freshly drawn row,
        // and the list's item click listener gets it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The condition is already true, so this call is here only for the pending work that
        // waitFor lets run before its check; that puts the next screen in place for the assertions
        // that follow.
        waitFor(() -> true);
    }

    /** Message item → the add button → 找朋友 or 找跑团; returns the search screen's view. */
    private static View openSearch(MainActivity main, int entry) {
        click(main.itemMessage);
        click(main.findViewById(R.id.title_bar_right_menu));
        // Each screen is checked before the next click, so a failure names the screen that did not
        // open rather than a later null view.
        assertTrue(shown(main) instanceof AddFragment);
        // entry is the id of a view on the add screen: R.id.recommend opens the runner search and
        // R.id.findgroup opens the group search in these tests.
        click(shown(main).getView().findViewById(entry));
        assertTrue(shown(main) instanceof AddByFragment);
        return shown(main).getView();
    }

    /** The activity rebuilt from the state it saves, as after a rotation or a process restart. */
    private static MainActivity recreate(MainActivity main) {
        Bundle state = new Bundle();
        // Saves the state into a bundle through Instrumentation, as the system would, then builds
        // and sets up a new activity from it. The old activity is left alone, and the caller uses
        // only the one returned.
        new Instrumentation().callActivityOnSaveInstanceState(main, state);
        return Robolectric.buildActivity(MainActivity.class).setup(state).get();
    }

    private static void search(View screen, int field, String key) {
        EditText edit = (EditText) screen.findViewById(field);
        edit.setText(key);
        // Calls onEditorAction directly with the search action, as if the keyboard's search key
        // were pressed; the field's editor-action listener is what starts the search.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void assertChatStartedWith(String uid, String uname) {
        List<String> calls = new ArrayList<>();
        // Looks for a message of the form "startPrivateChat <uid> <uname>" under the chat tag. The
        // whole list is the assertion message, so a failure shows what was logged instead.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RongIM")) calls.add(item.msg);
        assertTrue(calls.toString(), calls.contains("startPrivateChat " + uid + " " + uname));
    }

    @Before
    public void storageMounted() {
        // The screens cache avatars on external storage, as on a phone with its storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void friendsAreListedWithTheirLastRunAndOneOpensItsDetailAndChat() {
        // Logs in as user 12, whose follow relations in the server data decide who is listed
        // below.
        MainActivity main = TestSupport.login("13800000001", TestSupport.PASSWORD);
        click(main.itemMessage);
        assertTrue(shown(main) instanceof MessageFragment);
        // The list and its adapter appear only after loading, so both are awaited; reading them
        // earlier would hit a null view or adapter.
        waitFor(() -> main.findViewById(R.id.friend_list) != null
                && ((ListView) main.findViewById(R.id.friend_list)).getAdapter() != null);
        ListView friends = (ListView) main.findViewById(R.id.friend_list);
        // 12 and 34 follow each other; 12 follows 78 one way only.
        int friend = rowOf(friends, "马拉松小李");
        assertTrue(friend >= 0);
        // A one-way follow is not enough to be listed, so user 78 has no row here.
        assertEquals(-1, rowOf(friends, "夜跑阿美"));
        // The last-run text arrives after the names, so the distance is awaited, and the time is
        // then checked at once.
        waitFor(() -> row(friends, friend, R.id.lastrun).contains("21.1公里"));
        assertTrue(row(friends, friend, R.id.lastrun).contains("02:05:00"));

        tapRow(friends, friend);
        assertTrue(shown(main) instanceof FindDetailFragment);
        View detail = shown(main).getView();
        assertEquals("马拉松小李", text(detail, R.id.uname));
        // The detail shows the distance as a bare number, without the unit that the list row
        // appends.
        assertEquals("21.1", text(detail, R.id.disView));
        click(detail.findViewById(R.id.send));
        // The chat is started with the friend's user id and the name as listed.
        assertChatStartedWith("34", "马拉松小李");
    }

    @Test
    public void nameSearchListsRunnersWithTheirOwnLastRunAndGroupsAndOpensThem() {
        BackendServer server = TestSupport.server();
        // 晨跑老张 (56) has no runs for this test, so the last runs come back for fewer users than listed.
        List<BackendServer.Run> runsOf56 = new ArrayList<>();
        // The shared server's runs list is edited under its lock. The removed runs are kept so
        // that finally can add them back for the tests that follow.
        synchronized (server) {
            for (BackendServer.Run r : server.runs) if (r.uid.equals("56")) runsOf56.add(r);
            server.runs.removeAll(runsOf56);
        }
        try {
            MainActivity main = TestSupport.login("13800000001", TestSupport.PASSWORD);
            View screen = openSearch(main, R.id.recommend);
            search(screen, R.id.search1, "跑");
            ListView list = (ListView) screen.findViewById(R.id.list);
            // Waits until both users are listed and at least one of them shows a distance, which
            // shows that the last-run answer has been applied to the rows.
            waitFor(() -> list.getAdapter() != null && rowOf(list, "晨跑老张") >= 0 && rowOf(list, "夜跑阿美") >= 0
                    && (row(list, rowOf(list, "晨跑老张"), R.id.lastrun) + row(list, rowOf(list, "夜跑阿美"), R.id.lastrun)).contains("公里"));
            assertEquals(-1, rowOf(list, "跑者小王")); // not oneself
            // A name without the key is not listed.
            assertEquals(-1, rowOf(list, "马拉松小李"));
            // User 56's runs were removed above, so its row shows the no-run text. The answer
            // carries fewer last runs than there are rows, and each run must still land on its own
            // user's row.
            assertEquals("尚无跑步信息", row(list, rowOf(list, "晨跑老张"), R.id.lastrun));
            assertTrue(row(list, rowOf(list, "夜跑阿美"), R.id.lastrun).contains("6.5公里"));

            tapRow(list, rowOf(list, "夜跑阿美"));
            assertTrue(shown(main) instanceof FindDetailFragment);
            View detail = shown(main).getView();
            assertEquals("夜跑阿美", text(detail, R.id.uname));
            assertEquals("6.5", text(detail, R.id.disView));
            click(detail.findViewById(R.id.send));
            assertChatStartedWith("78", "夜跑阿美");

            // The group search starts again from the message item, opened over the runner's
            // detail.
            View groupScreen = openSearch(main, R.id.findgroup);
            search(groupScreen, R.id.search2, "夜跑");
            ListView groups = (ListView) groupScreen.findViewById(R.id.list);
            waitFor(() -> groups.getAdapter() != null);
            // Only groups whose names contain the key are listed.
            assertEquals(-1, rowOf(groups, "朝阳跑团"));
            tapRow(groups, rowOf(groups, "奥森夜跑团"));
            assertTrue(shown(main) instanceof RunGroupDetailFragment);
            assertEquals("奥森夜跑团", text(shown(main).getView(), R.id.groupName));
        } finally {
            synchronized (server) {
                // The runs are appended at the end of the list, so their order among the other
                // runs may differ from before the test.
                server.runs.addAll(runsOf56);
            }
        }
    }

    @Test
    public void aBlankSearchDoesNothingAndAnUnknownNameListsNobody() {
        MainActivity main = TestSupport.login("13800000001", TestSupport.PASSWORD);
        View screen = openSearch(main, R.id.recommend);
        ListView list = (ListView) screen.findViewById(R.id.list);
        // A key of only spaces counts as blank: after it the list still has no adapter.
        search(screen, R.id.search1, "   ");
        waitFor(() -> true);
        assertNull(list.getAdapter());

        search(screen, R.id.search1, "没有这个人");
        waitFor(() -> list.getAdapter() != null);
        // An unknown name does set an adapter, with no rows, which tells a finished empty search
        // apart from one that never ran.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void searchesUnderACommaLocaleEmptyTheShownListAtOnceAndTheScreenKeepsItsTitleAcrossRecreation() {
        // The default locale is kept so that finally can restore it; otherwise the later tests in
        // the same JVM would format numbers with a comma.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // decimal comma
        try {
            MainActivity main = TestSupport.login("13800000001", TestSupport.PASSWORD);
            View screen = openSearch(main, R.id.recommend);
            ListView list = (ListView) screen.findViewById(R.id.list);
            search(screen, R.id.search1, "跑");
            waitFor(() -> list.getAdapter() != null && rowOf(list, "夜跑阿美") >= 0
                    && row(list, rowOf(list, "夜跑阿美"), R.id.lastrun).contains("6.5公里"));
            // The second key is sent while the first search's rows are still shown, and the count
            // is checked with no wait.
            search(screen, R.id.search1, "夜跑");
            assertEquals(0, list.getCount()); // the list is told at once that the old rows are gone
            // Under the comma locale the row must still read 6.5 with a point, and only the one
            // matching user remains.
            waitFor(() -> list.getCount() == 1 && row(list, 0, R.id.lastrun).contains("6.5公里"));

            View groupScreen = openSearch(main, R.id.findgroup);
            ListView groups = (ListView) groupScreen.findViewById(R.id.list);
            search(groupScreen, R.id.search2, "跑团");
            // The broader key matches three groups; the narrower one leaves one.
            waitFor(() -> groups.getAdapter() != null && groups.getCount() == 3);
            search(groupScreen, R.id.search2, "夜跑");
            assertEquals(0, groups.getCount());
            waitFor(() -> groups.getCount() == 1);

            // The restored search screen is looked up by its tag, the class's name, in the
            // activity rebuilt from saved state.
            Fragment restored = recreate(main).getSupportFragmentManager().findFragmentByTag(AddByFragment.class.getName());
            assertEquals(View.GONE, restored.getView().findViewById(R.id.search1).getVisibility()); // 找跑团's field only
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void theFollowingListUnderACommaLocaleShowsLastRunsAndKeepsTheFollowingFlag() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            MainActivity main = TestSupport.login("13800000001", TestSupport.PASSWORD);
            Bundle args = new Bundle();
            args.putString("name", "关注");
            // The list screen is put straight into the container, with a "name" argument that
            // selects the following list, instead of being reached through the menus.
            main.getSupportFragmentManager().beginTransaction().replace(R.id.container, ListFragment.newInstance(args)).commit();
            waitFor(() -> shown(main) instanceof ListFragment);
            ListView list = (ListView) shown(main).getView().findViewById(R.id.message_list);
            waitFor(() -> list.getAdapter() != null && rowOf(list, "马拉松小李") >= 0
                    && row(list, rowOf(list, "马拉松小李"), R.id.lastrun).contains("21.1公里"));
            // After the list has loaded, the cached record for user 34 still has following set to
            // 1.
            assertEquals(1, UserInfo.findPerson("34").following);
        } finally {
            Locale.setDefault(locale);
        }
    }
}
