package com.calvetia;

import static com.calvetia.AppUser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HomeActivity's drawer, tabs and action button. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() {
        registerDevice();
    }

    @After
    public void tearDown() {
        resetBilling();
    }

    @Test
    public void actionButtonOnTasksTabOpensTheEditorAndDrawerSettingsOpensSettings() {
        HomeActivity home = startHome();

        home.findViewById(R.id.activity_home_btn_new).performClick();
        assertEquals(TaskAddActivity_.class.getName(), nextStartedActivity().getComponent().getClassName());

        chooseInDrawer(home, R.id.nav_settings);
        assertEquals(SettingsActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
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
        tapNavigationButton(home);
        assertNull(nextStartedActivity());
    }

    /** Taps the toolbar's menu icon, as a user opens and closes the drawer. */
    private static void tapNavigationButton(HomeActivity home) {
        ViewGroup toolbar = (ViewGroup) home.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle();
    }

    private static void chooseInDrawer(HomeActivity home, int itemId) {
        tapNavigationButton(home);
        ListView items = (ListView) ((ViewGroup) home.findViewById(R.id.nav_view)).getChildAt(1);
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) {
                assertNotNull(items.performItemClick(null, i, i) ? home : null);
            }
        }
        idle();
    }
}
