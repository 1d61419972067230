package com.calvetia.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.calvetia.content.Action;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.Task;
import com.calvetia.content.Trigger;
import com.calvetia.model.TaskManager;
import com.m2.enums.Flg;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Saves tasks as the task editor does (its dialogs' bundles, then TaskManager.addTask and start),
 * reads their task_log rows, and takes the device offline.
 */
final class SavedTasks {

    private SavedTasks() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** An action as its dialog hands it to the editor (Integer values as ints). */
    static Action action(CalvetiaContent.Action.ActionType type, Object... keysAndValues) {
        Bundle input = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] instanceof Integer) {
                input.putInt((String) keysAndValues[i], (Integer) keysAndValues[i + 1]);
            } else {
                input.putString((String) keysAndValues[i], (String) keysAndValues[i + 1]);
            }
        }
        return Action.newInstanceFromBundle(input, type);
    }

    /** A status-bar notification action with the message. */
    static Action notification(String message) {
        return action(CalvetiaContent.Action.ActionType.NOTIFICATION, "message", message,
                "type", 0, "sound_on", "0", "vibration_on", "0", "led_on", "0");
    }

    /**
     * Saves and starts a repeating task, as TaskAddActivity.onClickMenuSave does with the trigger
     * its dialog returned (through the dialog's bundle) and the actions.
     */
    static long save(Trigger dialogTrigger, Action... actions) {
        Task task = new Task();
        task.name = "Network task";
        task.description = "";
        task.trigger = Trigger.setValue(dialogTrigger.getTriggerType().newInstance(),
                dialogTrigger.getBundle());
        task.triggerType = task.trigger.getTriggerType();
        task.repeat = Flg.ON;
        task.state = CalvetiaContent.Tasks.State.STOP;
        for (Action action : actions) {
            task.actions.add(action);
        }
        TaskManager taskManager = new TaskManager(app());
        long taskId = taskManager.addTask(task);
        taskManager.start(taskId);
        shadowOf(Looper.getMainLooper()).idle();
        return taskId;
    }

    /** @return "status message" of the task's newest log row, or null while it has none */
    static String log(long taskId) {
        try (Cursor c = app().getContentResolver().query(CalvetiaContent.TaskLog.TASK_LOG_URI,
                null, "task_id = ?", new String[]{Long.toString(taskId)}, null)) {
            return c.moveToLast() ? c.getInt(c.getColumnIndex("status")) + " "
                    + c.getString(c.getColumnIndex("message")) : null;
        }
    }

    /** Waits (bounded) for the log row that a task run on another thread writes. */
    static String awaitLog(long taskId) throws InterruptedException {
        for (int i = 0; i < 150 && log(taskId) == null; i++) {
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return log(taskId);
    }

    /** Runs the service whose start the app asked for last, as Android would. */
    static void runStartedService(Class<? extends IntentService> serviceClass) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(serviceClass.getName(), intent.getComponent().getClassName());
        Robolectric.buildIntentService(serviceClass, intent).create().handleIntent();
    }

    static void goOffline() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }
}
