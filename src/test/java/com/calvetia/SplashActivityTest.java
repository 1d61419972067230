package com.calvetia;

import static com.calvetia.AppUser.*;
import static com.calvetia.SavedTasks.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.calvetia.content.TriggerWeather;
import com.calvetia.enums.AnswerOfReviewRequest;
import com.calvetia.fragment.dialog.ReviewRequestDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** The start: SplashActivity, then HomeActivity's review request. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public final ExternalResource mDevice = device();

    @Test
    public void startIsCountedShowsTheSplashFor700MsDeletesUnusedMapImagesAndOpensHome() throws Exception {
        // The map image that a saved task names must survive the start.
        TriggerWeather rain = new TriggerWeather();
        rain.mapImageFilename = "map_35.68_139.76.png";
        save("Rain at the office", rain, notification("Take an umbrella"));
        // Another map_ image and a file without that prefix are written to show what the start
        // deletes and what it keeps.
        for (String name : new String[] {"map_35.68_139.76.png", "map_51.50_-0.12.png", "notes.png"}) {
            new FileOutputStream(new File(app().getFilesDir(), name)).close();
        }

        // The 700 ms are counted from before the activity is created.
        long created = SystemClock.uptimeMillis();
        SplashActivity splash = start(SplashActivity.class, new Intent());

        assertEquals(1, prefs().getInt(app().getString(R.string.pref_key_startcount), 0));
        assertEquals(1, ((ViewGroup) splash.findViewById(android.R.id.content)).getChildCount());
        assertTrue(new File(app().getFilesDir(), "map_35.68_139.76.png").exists());
        assertFalse(new File(app().getFilesDir(), "map_51.50_-0.12.png").exists());
        assertTrue(new File(app().getFilesDir(), "notes.png").exists());
        // At 699 ms past creation, HomeActivity must not be started yet. One more millisecond must
        // start it.
        idleFor(created + 699 - SystemClock.uptimeMillis());
        assertNull(nextStartedActivity());
        idleFor(1);
        assertEquals(HomeActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void twentiethStartAsksForAReviewAndLaterAsksAgainTenStartsOn() {
        // With 19 starts already counted, this start is the twentieth.
        prefs().edit().putInt(app().getString(R.string.pref_key_startcount), 19).commit();

        ReviewRequestDialog request = shownDialog(startApp(), ReviewRequestDialog.class);
        // The neutral button answers "later" and is stored as LATER's code.
        clickButton(request, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(AnswerOfReviewRequest.LATER.code(),
                prefs().getString(app().getString(R.string.pref_key_review_request_answer), null));

        // The 21st start asks nothing.
        assertNull(shownDialog(startApp(), ReviewRequestDialog.class));
        // The next start is the 30th, ten after the first request.
        prefs().edit().putInt(app().getString(R.string.pref_key_startcount), 29).commit();
        assertNotNull(shownDialog(startApp(), ReviewRequestDialog.class));
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** Starts the app from the launcher and follows the splash to HomeActivity. */
    private static HomeActivity startApp() {
        start(SplashActivity.class, new Intent());
        // This waits out the splash's 700 ms so that HomeActivity has been started.
        idleFor(700);
        return start(HomeActivity.class, nextStartedActivity());
    }
}
