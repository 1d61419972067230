/*
 * Writes, updates, counts, reads and deletes task execution log rows through the content resolver
 * at the task log content URI, using the context given at construction. The Task overload of
 * registLog flattens the task's actions into their types and hands off to the field-based
 * overload. That overload builds a row with a timestamp and up to three action codes. updateLog
 * rewrites rows that still carry the sending placeholder, and selectLogs maps the first rows of an
 * unfiltered query into TaskLog objects.
 */
package com.calvetia.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.calvetia.content.Action;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.Task;
import com.calvetia.content.TaskLog;
import com.calvetia.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class TaskLogManager {
	private static final String TAG = TaskLogManager.class.getSimpleName();

	private Context mContext;

	public TaskLogManager(Context context) {
		mContext = context;
	}

	/**
	 * Action types are collected in list order, so the first three actions fill action_1 to
	 * action_3; a task with no actions makes the delegate throw.
	 */
	public Uri registLog(Task task, String message, int status) {
		List<CalvetiaContent.Action.ActionType> actionTypes = new ArrayList<CalvetiaContent.Action.ActionType>();
		for (Action action : task.actions) {
			actionTypes.add(action.getType());
		}
		return registLog(task.taskId, task.name, task.trigger.getTriggerType(), message, status, actionTypes);
	}

	public Uri registLog(long taskId, String taskName, CalvetiaContent.Tasks.TriggerType triggerType, String message,
			int status, List<CalvetiaContent.Action.ActionType> actionTypes) {
		// Validation runs before anything is logged or written, so bad input leaves the log table
		// untouched.
		if (TextUtils.isEmpty(taskName) || triggerType == null || actionTypes == null || actionTypes.isEmpty()) {
			throw new IllegalArgumentException("引数が不正です。");
		}
		LogUtil.d(TAG, "[registLog] taskId: " + taskId + ", taskName: " + taskName + ", trigger: " + triggerType
				+ ", status: " + status + ", message: " + message);

		ContentValues values = new ContentValues();
		values.put("task_id", taskId);
		values.put("task_name", taskName);
		// The stored time is when the row is inserted, in epoch milliseconds, not a time taken
		// from the task.
		values.put("datetime", System.currentTimeMillis());
		values.put("trigger_type", triggerType.getCode());
		values.put("message", message);
		values.put("status", status);
		values.put("action_1", actionTypes.get(0).getCode());
		// Types past the third are dropped: four types store three codes, and a single type leaves
		// action_2 and action_3 unset.
		if (actionTypes.size() > 1) {
			values.put("action_2", actionTypes.get(1).getCode());
		}
		if (actionTypes.size() > 2) {
			values.put("action_3", actionTypes.get(2).getCode());
		}

		return mContext.getContentResolver().insert(CalvetiaContent.TaskLog.CONTENT_URI, values);
	}

	public void deleteLog(int number) {
		Log.d(TAG, "[deleteLog] number: " + number);
		mContext.getContentResolver().delete(CalvetiaContent.TaskLog.CONTENT_URI, null,
				new String[] { Integer.toString(number) });
	}

	public int count() {
		// All rows and columns are queried only to read the count; the finally block closes the
		// cursor on every return.
		Cursor c = mContext.getContentResolver().query(CalvetiaContent.TaskLog.CONTENT_URI, null, null, null, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	public int updateLog(long taskId, int status, String message) {
		// Only rows whose message is still "Sending..." (with the line separator Task.runActions
		// appends) match, so once a row is updated to another message a repeat call changes nothing.
		String selection = "task_id = ? AND message = ?";
		String[] selectionArgs = { Long.toString(taskId), "Sending..." + System.getProperty("line.separator") };
		ContentValues values = new ContentValues();
		values.put("task_id", taskId);
		values.put("status", status);
		values.put("message", message);
		// Returns how many rows changed, which is 0 when no row for the task still holds the
		// placeholder.
		return mContext.getContentResolver().update(CalvetiaContent.TaskLog.CONTENT_URI, values, selection,
				selectionArgs);
	}
	
	public List<TaskLog> selectLogs(int limit) {
		List<TaskLog> logs = new ArrayList<TaskLog>();
		Cursor c = null;
		try {
			// No sort order is passed, so rows come in the provider's default order.
			c = mContext.getContentResolver().query(CalvetiaContent.TaskLog.CONTENT_URI, null, null, null, null);
			int count = 0;
			while (c.moveToNext()) {
				TaskLog taskLog = new TaskLog();
				taskLog.taskName = c.getString(c.getColumnIndex("task_name"));
				taskLog.triggerType = c.getInt(c.getColumnIndex("trigger_type"));
				taskLog.date = c.getLong(c.getColumnIndex("datetime"));

				logs.add(taskLog);

				count++;
				// The limit is checked after each added row, so limit 5 over 8 rows yields 5; a
				// limit of 0 or below never matches and returns every row.
				if (count == limit)
					break;
			}
		} finally {
			// c is still null if the query throws before assignment.
			if (c != null) {
				c.close();
			}
		}
		return logs;
	}
}
