package com.calvetia.content;

import static com.calvetia.SavedTasks.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calvetia.R;
import com.calvetia.SplashActivity;
import com.calvetia.content.CalvetiaContent.Action.ActionType;
import com.calvetia.model.TaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Actions that start or stop apps and tasks: app launch, kill, shortcut, switch.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActionsTest {

    /**
     * In these tests a log status of 0 marks a run that succeeded and 1 one that failed, with the
     * reason in the message column.
     */
    @Test
    public void appsStartsTheAppsLaunchActivity() {
        // The test app's own package is installed, so its launcher activity resolves; the started
        // intent must name that activity and carry the launcher category.
        ContentValues log = run("Open", action(ActionType.APPS, "label", "Calvetia", "packageName", app().getPackageName()));

        assertEquals(0, (int) log.getAsInteger("status"));
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void appsWithAnUnknownPackageFails() {
        // No package of this name is installed, so no launch activity resolves and the run fails
        // with that message.
        ContentValues log = run("Open", action(ActionType.APPS, "label", "Gone", "packageName", "com.example.gone"));

        assertEquals(1, (int) log.getAsInteger("status"));
        assertEquals(app().getString(R.string.task_err_apps_activity_not_found), log.getAsString("message"));
    }

    @Test
    public void killEndsTheAppsBackgroundProcesses() {
        // The package need not be installed; the activity manager shadow records the package whose
        // background processes were asked to be killed.
        ContentValues log = run("Kill", action(ActionType.KILL, "label", "Game", "packageName", "com.example.game"));

        assertEquals(0, (int) log.getAsInteger("status"));
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void shortcutStartsItsIntentInANewTask() {
        Intent shortcut = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/menu"));

        // The shortcut is stored as its intent's URI string (flags 0) and parsed back into an
        // intent when run.
        ContentValues log = run("Menu", action(ActionType.SHORTCUT, "title", "Menu", "uri", shortcut.toUri(0)));

        assertEquals(0, (int) log.getAsInteger("status"));
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/menu", started.getDataString());
        // Exactly NEW_TASK and no other flag: an activity started from a context that is not an
        // activity needs a new task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    @Test
    public void switchStartsAnotherTask() {
        // The target only has to exist as a saved task; its trigger and action just make it
        // complete.
        long target = add(task("Target", new TriggerBoot(), action(ActionType.KILL, "packageName", "x")));

        // Status true asks the switch to start the target, so afterwards it counts as running.
        ContentValues log = run("Switch", action(ActionType.SWITCH, "target_task_id", target, "status", true));

        assertEquals(0, (int) log.getAsInteger("status"));
        assertTrue(new TaskManager(app()).isRunningTask(target));
    }

    @Test
    public void switchOfAMissingTaskFails() {
        // No saved task has id 999, so the switch fails with its not-found message.
        ContentValues log = run("Switch", action(ActionType.SWITCH, "target_task_id", 999L, "status", false));

        assertEquals(1, (int) log.getAsInteger("status"));
        assertEquals(app().getString(R.string.task_err_switch_task_does_not_exist), log.getAsString("message"));
    }
}
