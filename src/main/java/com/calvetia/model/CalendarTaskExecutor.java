/*
 * Runs calendar tasks whose month, weekday, day, hour and minute conditions all match the current
 * time, at most once per minute. The minute of the last run is stored as yyyyMMddHHmm text in the
 * system table under "calendar_task_exec_time". exec reads it before running any task and writes
 * it after. All the work is in exec; run is empty.
 */
package com.calvetia.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.Task;
import com.calvetia.content.TriggerCalendar;
import com.m2.util.AndroidUtil;
import com.m2.util.CollectionUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarTaskExecutor extends TaskExecutor {
	public static final String TAG = CalendarTaskExecutor.class.getSimpleName();
	/**
	 * Raw selection shared by the read in getExecTime and the update in updateExecTime, so both
	 * touch the same row.
	 */
	private static final String EXEC_TIME_WHERE = "key = 'calendar_task_exec_time'";
	
	/**
	 * Holds the same context that was passed to super; the methods of this class read this field.
	 */
	private Context mContext;
	/**
	 * Minute precision means any two times within one minute format to the same string, which is
	 * what the once-per-minute check compares.
	 */
	private static final SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
	
	public CalendarTaskExecutor(Context context) {
		super(context);
		this.mContext = context;
	}

	// 現在時刻がトリガー条件に一致し、同じ分にまだ実行していないカレンダータスクを実行する
	public void exec() {
		Calendar now = Calendar.getInstance();
		
        if (AndroidUtil.isDebaggable(mContext)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			Log.d(TAG, "[run] now: " +  sdf.format(now.getTime()));
		}
		
		List<Task> tasks = mTaskManager.getTasks(CalvetiaContent.Tasks.TriggerType.CALENDAR);
		
		// Having no calendar tasks is an error here, so callers should call exec only when such
		// tasks exist.
		if (CollectionUtil.isEmpty(tasks)) {
			throw new RuntimeException("カレンダータスクが存在しません。");
		}
		
		// 同じ分の再チェックでは、どのタスクも再実行しない
		boolean processed = isProcessed(now.getTime());
		boolean executed = false;
		for (Task task: tasks) {
			
			TriggerCalendar triggerCalendar = (TriggerCalendar)task.trigger;
			boolean exec = true;
			
			// The first check that fails sets exec false and skips the remaining checks; a task
			// runs only when all five pass.
			if (!triggerCalendar.enableMonth(now)) {
				exec = false;
			} else if (!triggerCalendar.enableWeekday(now)) {
				exec &= false;
			} else if (!triggerCalendar.enableDay(now)) {
				exec &= false;
			} else if (!triggerCalendar.enableHour(now)) {
				exec &= false;
			} else if (!triggerCalendar.enableMinute(now)) {
				exec &= false;
			}
			
			if (exec) {
				if (processed) {
					// 処理済み
					continue;
				} else {
					task.execActions(mContext);
					executed = true;
				}
			}
		}
		// The stored minute changes only when at least one task actually ran.
		if (executed) {
			updateExecTime(now.getTime());
		}
	}

	private boolean isProcessed(Date date) {
		boolean processed = format.format(date).equals(getExecTime());
		Log.d(TAG, "[isProcessed] now : " + format.format(date));
		Log.d(TAG, "[isProcessed] last: " + getExecTime());
		Log.d(TAG, "[isProcessed] datetime: " + format.format(date) + " - " + processed);
		return processed;
	}
	
	private String getExecTime() {
		String execTime = null;
		Cursor c = mContext.getContentResolver()
				.query(
					CalvetiaContent.System.CONTENT_URI,
					null, 
					EXEC_TIME_WHERE,
					null, 
					null);
		try {
			// No stored row gives null, which never equals a formatted time, so the first call
			// always counts as unprocessed.
			if (c.getCount()==0) {
				execTime = null;
			} else {
				c.moveToFirst();
				execTime = c.getString(c.getColumnIndex("value"));
			}
		} finally {
			if (c.isClosed() == false) {
				c.close();
			}
		}
		return execTime;
	}

	private void updateExecTime(Date date) {
		ContentValues values = new ContentValues();
		values.put("key", "calendar_task_exec_time");
		values.put("value", format.format(date));
		// Updates first and inserts only when no row matched, so a single row is kept for this
		// key.
		int count = mContext.getContentResolver().update(CalvetiaContent.System.CONTENT_URI, values, EXEC_TIME_WHERE, null);
		
		Log.d(TAG, "[updateExecTime] update count: " + count);
		
		if (count == 0) {
			mContext.getContentResolver().insert(CalvetiaContent.System.CONTENT_URI, values);
			Log.d(TAG, "[updateExecTime] insert");
		}
	}

	
	/**
	 * Empty; scheduling through run performs no calendar work, only exec does.
	 */
	@Override
	public void run() {
	}
}
