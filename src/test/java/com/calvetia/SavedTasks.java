package com.calvetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.calvetia.content.Action;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.CalvetiaContent.Action.ActionType;
import com.calvetia.content.Task;
import com.calvetia.content.Trigger;
import com.calvetia.content.TriggerBoot;
import com.calvetia.model.TaskManager;
import com.m2.enums.Flg;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Builds and saves tasks as the task editor does (its dialogs' bundles, then TaskManager.addTask
 * and start), runs them, and reads what they left: task_log rows, notifications, alarms.
 */
public final class SavedTasks {

    private SavedTasks() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background work included), 10 s at most. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        // Deadline of 10000 ms, that is, 10 s from now.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                // AssertionError is not an Exception, so a timeout passes the catch below
                // unchanged. Only exceptions from the condition get wrapped.
                assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
                // The sleep lets background threads move on, and idle then runs the callbacks they
                // posted to the main looper.
                Thread.sleep(20);
                idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A repeating task as the task editor builds it, not yet stored (stopped). */
    public static Task task(String name, Trigger trigger, Action... actions) {
        Task task = new Task();
        task.name = name;
        task.description = "";
        task.trigger = trigger;
        // triggerType is set from the trigger itself, so the two always agree.
        task.triggerType = trigger.getTriggerType();
        task.repeat = Flg.ON;
        task.state = CalvetiaContent.Tasks.State.STOP;
        task.actions.addAll(Arrays.asList(actions));
        return task;
    }

    /** Stores the task stopped; returns its id. */
    public static long add(Task task) {
        return new TaskManager(app()).addTask(task);
    }

    /** Saves a task as the task editor does for a new one: stored stopped, then started. */
    public static long save(Task task) {
        long taskId = add(task);
        new TaskManager(app()).start(taskId);
        idle();
        return taskId;
    }

    public static long save(String name, Trigger trigger, Action... actions) {
        return save(task(name, trigger, actions));
    }

    /** The trigger as its dialog hands it to the editor: rebuilt from the dialog's bundle. */
    @SuppressWarnings("unchecked")
    public static <T extends Trigger> T fromDialog(T trigger) {
        // A round trip through the bundle, so anything the bundle does not carry is lost, as it is
        // in the editor.
        return (T) Trigger.setValue(trigger.getTriggerType().newInstance(), trigger.getBundle());
    }

    /** An action from the key/value pairs its input dialog puts in its Bundle. */
    public static Action action(ActionType type, Object... keyValues) {
        Bundle data = new Bundle();
        // Arguments go in key/value pairs, and keys must be Strings. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object value = keyValues[i + 1];
            // Integer and Long go in as int and long, so pass 800L where a long is read. A null
            // value falls through to putString(key, null). Any other type throws
            // ClassCastException.
            if (value instanceof Integer) data.putInt(key, (Integer) value);
            else if (value instanceof Long) data.putLong(key, (Long) value);
            else if (value instanceof Boolean) data.putBoolean(key, (Boolean) value);
            else data.putString(key, (String) value);
        }
        return Action.newInstanceFromBundle(data, type);
    }

    /** A status-bar notification action with the message, sound, vibration and light off. */
    public static Action notification(String message) {
        return action(ActionType.NOTIFICATION, "message", message,
                "type", 0, "sound_on", "0", "vibration_on", "0", "led_on", "0");
    }

    /** Saves a boot-triggered task with the action and runs it as a trigger does; returns its log row. */
    public static ContentValues run(String name, Action action) {
        long taskId = add(task(name, new TriggerBoot(), action));
        // Runs the actions directly. The boot trigger is never started.
        new TaskManager(app()).getTask(taskId).execActions(app());
        return log(taskId);
    }

    /** The task's newest task_log row, or null while it has none. */
    public static ContentValues log(long taskId) {
        try (Cursor c = app().getContentResolver().query(CalvetiaContent.TaskLog.TASK_LOG_URI, null,
                "task_id = ?", new String[]{Long.toString(taskId)}, null)) {
            // The last row of the unordered query is taken as the newest.
            if (!c.moveToLast()) return null;
            ContentValues row = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(c, row);
            return row;
        }
    }

    /** @return "status message" of the task's newest log row, or null while it has none */
    public static String logText(long taskId) {
        ContentValues row = log(taskId);
        // For example, status 2 with message "err" gives "2 err".
        return row == null ? null : row.getAsInteger("status") + " " + row.getAsString("message");
    }

    /** Waits for the log row that a task run on another thread writes; returns its logText. */
    public static String awaitLog(long taskId) {
        waitFor("the log of task " + taskId, () -> log(taskId) != null);
        return logText(taskId);
    }

    /** The notification the app posted under the id, or null. */
    public static Notification posted(int id) {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(id);
    }

    /** The intent of the scheduled alarm that starts the service, or null. */
    public static Intent alarmFor(Class<?> service) {
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Every scheduled alarm's saved intent must name a component, or this throws
            // NullPointerException.
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Runs the service whose start the app asked for last, as Android would. */
    public static void runStartedService(Class<? extends IntentService> serviceClass) {
        // Takes the queued start, so a second call sees the next one. It fails if that start is
        // for another service.
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(serviceClass.getName(), intent.getComponent().getClassName());
        // handleIntent runs the service's onHandleIntent on this thread, so its effects are
        // visible on return.
        Robolectric.buildIntentService(serviceClass, intent).create().handleIntent();
    }

    public static void goOffline() {
        // A null active network is how the app sees no connection.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }
}
