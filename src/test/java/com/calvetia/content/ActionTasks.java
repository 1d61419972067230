package com.calvetia.content;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;

import com.calvetia.content.CalvetiaContent.Action.ActionType;
import com.calvetia.content.CalvetiaContent.Tasks.State;
import com.calvetia.model.TaskManager;
import com.m2.enums.Flg;

import org.robolectric.RuntimeEnvironment;

/**
 * Builds tasks as the task editor saves them (the input dialog's Bundle turned into an action,
 * TaskManager.addTask) and runs them as a trigger does (Task.execActions).
 */
final class ActionTasks {

    private ActionTasks() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** An action from the key/value pairs its input dialog puts in its Bundle. */
    static Action action(ActionType type, Object... keyValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object value = keyValues[i + 1];
            if (value instanceof Integer) data.putInt(key, (Integer) value);
            else if (value instanceof Long) data.putLong(key, (Long) value);
            else if (value instanceof Boolean) data.putBoolean(key, (Boolean) value);
            else data.putString(key, (String) value);
        }
        return Action.newInstanceFromBundle(data, type);
    }

    static long save(String name, Trigger trigger, Action... actions) {
        Task task = new Task();
        task.name = name;
        task.description = "";
        task.trigger = trigger;
        task.triggerType = trigger.getTriggerType();
        task.repeat = Flg.ON;
        task.state = State.STOP;
        for (Action action : actions) task.actions.add(action);
        return new TaskManager(app()).addTask(task);
    }

    /** Saves a boot-triggered task with the action and runs it; returns its task_log row. */
    static ContentValues run(String name, Action action) {
        long taskId = save(name, new TriggerBoot(), action);
        new TaskManager(app()).getTask(taskId).execActions(app());
        return log(taskId);
    }

    static ContentValues log(long taskId) {
        Cursor c = app().getContentResolver().query(CalvetiaContent.TaskLog.TASK_LOG_URI, null,
                "task_id = ?", new String[]{Long.toString(taskId)}, null);
        try {
            ContentValues row = new ContentValues();
            if (c.moveToLast()) DatabaseUtils.cursorRowToContentValues(c, row);
            return row;
        } finally {
            c.close();
        }
    }
}
