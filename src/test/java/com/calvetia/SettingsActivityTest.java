package com.calvetia;

import static com.calvetia.AppUser.*;
import static com.calvetia.SavedTasks.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.vending.billing.InAppBillingStandInService;
import com.calvetia.content.TriggerBattery;
import com.calvetia.fragment.dialog.MessageDisplayDialog;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** SettingsActivity under the billing stand-in, and the settings' effects elsewhere in the app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Every test starts from the state this device rule sets up.
     */
    @Rule
    public final ExternalResource mDevice = device();

    /**
     * The home tabs, the settings list and the map screen all open without an error dialog and
     * without finishing.
     */
    @Test
    public void homeSettingsAndLocationSelectOpen() {
        assertNotNull(tabList(startHome(), 0));
        assertNotNull(settingsList(startSettings()));
        LocationSelectActivity map = start(LocationSelectActivity.class, new Intent());
        assertNotNull(((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getView());
        assertNull(shownDialog(map, MessageDisplayDialog.class));
        assertFalse(map.isFinishing());
    }

    /**
     * Unpaid, the info row reads "Locked" and its purchase ends in the failure toast without
     * unlocking.
     */
    @Test
    public void unpaidInfoShowsLockedAndItsPurchaseEndsInPurchaseFailed() {
        startHome();
        SettingsActivity settings = startSettings();

        Preference info = preference(settings, R.string.pref_key_info);
        assertEquals("Locked", info.getTitle().toString());
        assertTrue(info.getSummary().toString().endsWith(", Limited version."));
        click(settings, R.string.pref_key_info);
        ok(shownDialog(settings, SettingsActivity.PurchaseDialog.class));
        // The toast appears only when the purchase ends, not on the OK click, so the test waits
        // for it.
        waitFor("the purchase's end", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(settings.getString(R.string.msg_error_purchase_failed), ShadowToast.getTextOfLatestToast());
        // A failed purchase leaves no "unlock" file in the files directory.
        assertFalse(new java.io.File(app().getFilesDir(), "unlock").exists());
    }

    @Test
    public void paidInfoShowsUnlockedAndTasksAreNotLimited() {
        InAppBillingStandInService.setPurchased(app().getString(R.string.upgrade_item_id));
        // Four saved tasks plus the "Lunch time" task of a new install make five, the count at
        // which unpaid users are offered the upgrade instead.
        for (int i = 1; i <= 4; i++) {
            save("Battery " + i, new TriggerBattery(), notification("Battery"));
        }
        HomeActivity home = startHome();
        home.findViewById(R.id.activity_home_btn_new).performClick();
        // Paid, the new-task button goes straight to the editor at five tasks.
        assertEquals(TaskAddActivity_.class.getName(), nextStartedActivity().getComponent().getClassName());

        SettingsActivity settings = startSettings();
        Preference info = preference(settings, R.string.pref_key_info);
        assertEquals("Unlocked", info.getTitle().toString());
        assertTrue(info.getSummary().toString().endsWith(", Unlimited version."));
        click(settings, R.string.pref_key_info);
        // Once paid, tapping the info row offers no purchase.
        assertNull(shownDialog(settings, SettingsActivity.PurchaseDialog.class));
    }

    @Test
    public void splashSwitchOffMakesTheNextStartOpenHomeAtOnce() {
        // The first tap turns the splash switch off.
        click(startSettings(), R.string.pref_key_splash);

        SplashActivity splash = start(SplashActivity.class, new Intent());

        // With the splash off, SplashActivity sets no content and starts HomeActivity without
        // waiting.
        assertEquals(0, ((ViewGroup) splash.findViewById(android.R.id.content)).getChildCount());
        assertEquals(HomeActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void usageAccessOpensTheSystemsUsageAccessSettings() {
        click(startSettings(), R.string.pref_key_usagestats);

        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, nextStartedActivity().getAction());
    }

    @Test
    public void errorNotificationSwitchMakesAFailingActionPostItsNotification() {
        save("Play song", new TriggerBattery(), deletedSong());
        click(startSettings(), R.string.pref_key_errnotif);

        choosePopup(startHome(), "Play song", R.id.menu_run);

        // The failed run's notification is posted under id 29999.
        waitFor("the failure's notification", () -> posted(29999) != null);
        assertEquals(app().getString(R.string.task_err_other), shadowOf(posted(29999)).getContentText());
    }

    private static SettingsActivity startSettings() {
        return start(SettingsActivity.class, new Intent(app(), SettingsActivity.class));
    }

    private static ListView settingsList(SettingsActivity settings) {
        return (ListView) settings.findViewById(android.R.id.list);
    }

    /**
     * The preference is matched by its key string among the rows the list currently holds. If none
     * matches, an AssertionError naming the key is thrown.
     */
    private static Preference preference(SettingsActivity settings, int keyId) {
        ListView list = settingsList(settings);
        for (int i = 0; i < list.getCount(); i++) {
            Preference preference = (Preference) list.getItemAtPosition(i);
            if (settings.getString(keyId).equals(preference.getKey())) {
                return preference;
            }
        }
        throw new AssertionError("no preference " + settings.getString(keyId));
    }

    /** Taps a preference's row. */
    private static void click(SettingsActivity settings, int keyId) {
        Preference preference = preference(settings, keyId);
        // The row is matched by identity with the preference found above.
        pick(settingsList(settings), item -> item == preference);
    }
}
