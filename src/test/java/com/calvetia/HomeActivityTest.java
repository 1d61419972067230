package com.calvetia;

import static com.calvetia.AppUser.*;
import static com.calvetia.SavedTasks.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.calvetia.content.TriggerBattery;
import com.calvetia.model.TaskLogManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HomeActivity's drawer, tabs and action button. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public final ExternalResource mDevice = device();

    @Test
    public void actionButtonOnTasksTabOpensTheEditorAndDrawerSettingsOpensSettings() {
        HomeActivity home = startHome();

        home.findViewById(R.id.activity_home_btn_new).performClick();
        assertEquals(TaskAddActivity_.class.getName(), nextStartedActivity().getComponent().getClassName());

        chooseInDrawer(home, R.id.nav_settings);
        assertEquals(SettingsActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // Choosing an item must also close the drawer.
        assertEquals(false, ((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void drawerItemsStartTheirIntents() {
        HomeActivity home = startHome();

        chooseInDrawer(home, R.id.nav_review);
        assertEquals("market://details?id=com.calvetia", nextStartedActivity().getDataString());

        chooseInDrawer(home, R.id.nav_feedback);
        Intent feedback = nextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto:support@example.com", feedback.getDataString());

        chooseInDrawer(home, R.id.nav_document);
        assertEquals("http://www.app-docs.example/docs/index.html", nextStartedActivity().getDataString());

        chooseInDrawer(home, R.id.nav_share);
        Intent share = nextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(home.getString(R.string.app_invites_message_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));

        // closing the drawer without a choice starts nothing
        tapNavigationButton(home);
        // The first tap opens the drawer and the second closes it.
        tapNavigationButton(home);
        assertNull(nextStartedActivity());
    }

    @Test
    public void executionLogListsRunsNewestFirstOpensTheirDetailAndActionButtonClearsIt() {
        save("Play song", new TriggerBattery(), deletedSong());
        HomeActivity home = startHome();
        choosePopup(home, "Lunch time", R.id.menu_run);
        // Runs write their log in the background. Each count is awaited before the next run, so
        // their order is fixed.
        waitFor("the first run's log", () -> new TaskLogManager(app()).count() == 1);
        choosePopup(home, "Play song", R.id.menu_run);
        waitFor("the second run's log", () -> new TaskLogManager(app()).count() == 2);

        tapTab(home, 1);
        ListView logs = tabList(home, 1);
        // Newest first: the second run, "Play song", is row 0.
        assertEquals(2, logs.getChildCount());
        View failed = logs.getChildAt(0);
        assertEquals("Play song", text(failed, R.id.task_name));
        assertEquals(R.drawable.ic_error_black_24dp, icon(failed, R.id.status));
        assertEquals(R.drawable.ic_music_note_black_48dp, icon(failed, R.id.action_1));
        // The date shows as year-month-day hours:minutes.
        assertTrue(text(failed, R.id.date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        View succeeded = logs.getChildAt(1);
        assertEquals("Lunch time", text(succeeded, R.id.task_name));
        assertEquals(R.drawable.ic_check_circle_black_24dp, icon(succeeded, R.id.status));
        assertEquals(R.drawable.ic_event_black_48dp, icon(succeeded, R.id.trigger_icon));

        clickRow(logs, failed);
        HistoryDetailDialog detail = (HistoryDetailDialog) home.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals(home.getString(R.string.task_err_other),
                text(detail.getDialog().getWindow().getDecorView(), R.id.dialog_history_detail_message));
        detail.dismiss();
        // the failure was not notified: pref_key_errnotif is off by default
        assertNull(posted(29999));

        // On the log tab the action button clears the log instead of opening the editor, so no
        // activity may start.
        home.findViewById(R.id.activity_home_btn_new).performClick();
        idle();
        assertEquals(0, new TaskLogManager(app()).count());
        waitFor("the emptied log list", () -> tabList(home, 1).getChildCount() == 0);
        assertNull(nextStartedActivity());
    }

    /** Taps a tab of the tab strip. */
    private static void tapTab(HomeActivity home, int tab) {
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(tab).performClick();
        idle();
    }

    /** Taps the toolbar's menu icon, as a user opens and closes the drawer. */
    private static void tapNavigationButton(HomeActivity home) {
        ViewGroup toolbar = (ViewGroup) home.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's navigation icon is its ImageButton child.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle();
    }

    private static void chooseInDrawer(HomeActivity home, int itemId) {
        tapNavigationButton(home);
        // Child 1 of the navigation view is the list that holds the drawer's menu items.
        ListView items = (ListView) ((ViewGroup) home.findViewById(R.id.nav_view)).getChildAt(1);
        // pick returns false when no item matched, which fails here.
        assertTrue(pick(items, item -> ((MenuItem) item).getItemId() == itemId));
    }
}
