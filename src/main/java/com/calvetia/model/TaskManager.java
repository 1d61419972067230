/*
 * Stores and loads tasks, their actions and limits, and widget tasks through the app's content
 * provider, and starts or stops the service behind each trigger type. addTask and updateTask each
 * build one list of provider operations and send it with a single applyBatch call. getTask and
 * getTasks rebuild a Task from its row and then run separate queries for its actions and limits,
 * whose rows hold a type code and a JSON data column. start and stop write the new state first and
 * only then pick the service to change, because stop decides from the stored states of all tasks.
 */
package com.calvetia.model;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.calvetia.content.Action;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.CalvetiaContent.Action.ActionType;
import com.calvetia.content.CalvetiaContent.Limit.LimitType;
import com.calvetia.content.CalvetiaContent.Tasks;
import com.calvetia.content.CalvetiaContent.Tasks.State;
import com.calvetia.content.CalvetiaContent.Tasks.TriggerType;
import com.calvetia.content.Limit;
import com.calvetia.content.Task;
import com.calvetia.content.Trigger;
import com.calvetia.content.WidgetTask;
import com.calvetia.geofence.GeofenceRemover;
import com.calvetia.helper.LocationTaskHelper;
import com.calvetia.helper.ServiceStarter;
import com.calvetia.service.AlarmService;
import com.calvetia.service.BatteryService;
import com.calvetia.service.BluetoothService;
import com.calvetia.service.ForegroundAppService;
import com.calvetia.service.HeadsetService;
import com.calvetia.service.ScreenService;
import com.calvetia.service.WeatherService;
import com.calvetia.util.LogUtil;
import com.google.gson.Gson;
import com.m2.enums.Flg;
import com.m2.util.SqliteUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no task data of its own; every read goes back to the provider, so two instances see the
 * same rows.
 */
public class TaskManager {

	public static final String TAG = TaskManager.class.getSimpleName();

	/**
	 * Used both for the content resolver and for deleting map image files from the app's private
	 * files.
	 */
	private Context mContext;

	/**
	 * Handles the start and stop checks for most trigger types; the APP, WEATHER and BLUETOOTH
	 * starts go through mServiceStarter instead.
	 */
	private ServiceManager mServiceManager;
	private ServiceStarter mServiceStarter;

	public TaskManager(Context context) {
		mContext = context;
		mServiceManager = new ServiceManager(context);
		mServiceStarter = new ServiceStarter(context);
	}

	/**
	 * Reads the last value of the task id sequence from a provider URI that answers with one row.
	 */
	public long getMaxTaskId() {
		Cursor c = mContext.getContentResolver().query(
				Tasks.LAST_SEQUENCE_URI, null, null, null, null);

		c.moveToFirst();
		// Looks up column 0 by its own name, so whichever column the provider returns first is
		// read as the sequence.
		long seq = c.getLong(c.getColumnIndex(c.getColumnName(0)));
		c.close();

		Log.d(TAG, "[getMaxTaskId] Task._id last sequence " + seq);

		return seq;
	}

	public long addTask(final Task task) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<>();

		// The new id is the last sequence plus one, e.g. last 41 gives 42. It is written into the
		// task and into each action and limit before their values are taken, so all rows in the
		// batch carry the same id.
		long newTaskId = getMaxTaskId() + 1;
		task.taskId = newTaskId;

        ContentProviderOperation insTaskOpe = ContentProviderOperation.newInsert(Tasks.CONTENT_URI)
                .withValues(task.getValues())
                .build();
        operations.add(insTaskOpe);

		// Action and limit inserts come after the task insert in the list, so the batch writes the
		// parent row before its children.
		for (final Action action : task.actions) {
			action.taskId = newTaskId;

			LogUtil.d(TAG, "action#toJson: " + action.toJson());

			ContentProviderOperation insActionOpe = ContentProviderOperation.newInsert(CalvetiaContent.Action.ACTIONS_URI)
					.withValues(action.getValues())
					.build();
			operations.add(insActionOpe);
		}

		for (final Limit limit : task.limits) {
			limit.taskId = newTaskId;

			LogUtil.d(TAG, "limit#toJson: " + limit.toJson());

			ContentProviderOperation insLimitOpe = ContentProviderOperation.newInsert(CalvetiaContent.Limit.CONTENT_URI)
					.withValues(limit.getValues())
					.build();
			operations.add(insLimitOpe);
		}

        // A checked failure from applyBatch is wrapped in a RuntimeException, so callers see no
        // checked exception.
        try {
            mContext.getContentResolver().applyBatch(CalvetiaContent.AUTHORITY, operations);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Returns the precomputed id, not an id read back from the insert results.
        return newTaskId;
	}

	/**
	 * taskデータを更新する。
	 */
	public void updateTask(@NonNull Task task) {
		// The rules: id of at least 1, a non-empty name, non-null trigger type, state and repeat,
		// and 1 to 3 actions. Limits are not checked here.
		if (task == null
				|| task.taskId < 1
				|| TextUtils.isEmpty(task.name)
				|| task.triggerType == null
				|| task.state == null
				|| task.repeat == null
				|| task.actions == null
				|| task.actions.isEmpty()
				|| task.actions.size() > 3) {
			throw new IllegalArgumentException("引数が不正です。");
		}

		// The stored task is loaded only for the log lines below; the update itself is built from
		// the argument.
		Task targetTask = getTask(task.taskId);
		LogUtil.d(TAG, "[updateTask] targetTask taskid  = " + targetTask.taskId);
		LogUtil.d(TAG, "[updateTask] targetTask name    = " + targetTask.name);
		LogUtil.d(TAG, "[updateTask] targetTask trigger = " + targetTask.triggerType);

		String selection = "_id = ? ";
		// These args hold the task id and are reused by the task_id deletes below.
		String[] selectionArgs = {Long.toString(task.taskId)};
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentProviderOperation taskUpdateOpe = ContentProviderOperation.newUpdate(Tasks.CONTENT_URI)
                .withValues(task.getValues())
                .withSelection(selection, selectionArgs)
                .build();
        operations.add(taskUpdateOpe);

		// Old actions and limits are deleted before the new ones are inserted in the same list, so
		// the deletes cannot remove the rows this batch adds.
		selection = "task_id = ?";
        ContentProviderOperation actionDeleteOpe = ContentProviderOperation.newDelete(CalvetiaContent.Action.ACTIONS_URI)
                .withSelection(selection, selectionArgs)
                .build();
        operations.add(actionDeleteOpe);

		selection = "task_id = ?";
        ContentProviderOperation limitDeleteOpe = ContentProviderOperation.newDelete(CalvetiaContent.Limit.CONTENT_URI)
                .withSelection(selection, selectionArgs)
                .build();
        operations.add(limitDeleteOpe);

		// Unlike addTask, this method does not set taskId on the actions or limits, so the
		// caller's objects must already carry the right id.
		for (Action action : task.actions) {
            ContentProviderOperation actionInsertOpe = ContentProviderOperation.newInsert(CalvetiaContent.Action.ACTIONS_URI)
                    .withValues(action.getValues())
                    .build();
			operations.add(actionInsertOpe);
		}

		for (Limit limit : task.limits) {
			ContentProviderOperation limitInsOpe = ContentProviderOperation.newInsert(CalvetiaContent.Limit.CONTENT_URI)
					.withValues(limit.getValues())
					.build();
			operations.add(limitInsOpe);
		}

        try {
            mContext.getContentResolver().applyBatch(CalvetiaContent.AUTHORITY, operations);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
	}

	/**
	 * Sets only the state column of one task, with the id placed straight into the where string.
	 */
	public void updateState(long taskId, State state) {
		ContentValues values = new ContentValues();
		values.put("state", state.getCode());
		String where = "_id=" + taskId;

		int row = mContext.getContentResolver().update(Tasks.CONTENT_URI, values, where, null);
		// Any count other than exactly one, including 0 for a missing id, is reported as a
		// failure.
		if (row != 1) {
			throw new RuntimeException("taskの更新に失敗しました。 taskId: " + taskId + ", row: " + row);
		}
	}

    /**
     * taskIdに該当するTaskを返す。
     *
     * Taskが存在しない場合はnullを返す。
     */
    public Task getTask(final long taskId) {
        // Stays null when the id has no row, which is what callers such as copyTask check.
        Task task = null;
        Cursor c = null;
        try {
            c = mContext.getContentResolver()
                    .query(ContentUris.withAppendedId(Tasks.CONTENT_URI, taskId), null, null, null, null);

            if(c.getCount() > 0) {
                if(c.moveToFirst()) {
                    String name = c.getString(c.getColumnIndex("name"));
                    String description = c.getString(c.getColumnIndex("description"));
                    int state = c.getInt(c.getColumnIndex("state"));
                    String repeat = c.getString(c.getColumnIndex("repeat"));
                    int trigger = c.getInt(c.getColumnIndex("trigger"));
                    String triggerData = c.getString(c.getColumnIndex("trigger_data"));

                    task = new Task();
                    task.taskId = taskId;
                    task.name = name;
                    task.description = description;
                    task.state = State.fromCode(state);
                    // Anything other than the ON code, including null, becomes Flg.OFF here, while
                    // toTask passes the code to Flg.fromCode instead.
                    task.repeat = Flg.ON.getCode().equals(repeat) ? Flg.ON : Flg.OFF;
                    task.triggerType = TriggerType.fromCode(trigger);
                    task.trigger = Trigger.fromJson(triggerData);
                    // Each of these two calls runs its own query, so one getTask costs three
                    // provider queries.
                    task.actions = getActions(taskId);
                    task.limits = getLimits(taskId);
                }
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return task;
    }

	/**
	 * taskに紐づく制限をすべて返す。
	 */
	public List<Limit> getLimits(long taskId) {
		// Each limit row stores its type code in "type" and its full content as JSON in the data
		// field.
		LogUtil.d(TAG, "[getLimits] taskId: " + taskId);

		List<Limit> limits= new ArrayList<>();
		Cursor c = null;
        try {
			c = mContext.getContentResolver()
					.query(CalvetiaContent.Limit.CONTENT_URI, null, "task_id=" + taskId, null, null);

			if (c.getCount() > 0) {
				// The cursor starts before the first row, so moveToNext visits every row, first
				// one included.
				while (c.moveToNext()) {
					String type = c.getString(c.getColumnIndex("type"));
					// The type code picks the concrete Limit subclass used both to map the row and
					// to parse its JSON.
					LimitType limitType = LimitType.fromCode(type);
					Limit limit = SqliteUtil.toObject(limitType.getLimitClass(), c);

					LogUtil.d(TAG, "[getLimits] limit.taskId: " + limit.taskId);
					// The object returned is the one parsed from the data JSON, not the one mapped
					// from the row. Its taskId is then set from the argument rather than from the
					// JSON.
					Limit parsedLimit = new Gson().fromJson(limit.data, limitType.getLimitClass());
					parsedLimit.taskId = taskId;
					limits.add(parsedLimit);
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return limits;
	}

	/**
	 * Returns every task whatever its state, each built by toTask with two extra queries for its
	 * children.
	 */
	public List<Task> getTasks() {
		List<Task> list = new ArrayList<>();
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(Tasks.CONTENT_URI, null, null, null, null);
			if(c.getCount() > 0) {
				while (c.moveToNext()) {
					Task task = toTask(c);
					list.add(task);
				}
			}
		} finally {
			if(c != null) {
				c.close();
			}
		}

		return list;
	}

	/**
	 * Shortcut that lists only started tasks for the given trigger.
	 */
	public List<Task> getTasks(TriggerType triggerType) {
		return getTasks(triggerType, State.START);
	}

	public List<Task> getTasks(TriggerType triggerType, State taskState) {
		// Both filters are needed because each code goes into the selection arguments.
		if(triggerType == null || taskState == null) {
			throw new IllegalArgumentException("引数を指定してください。");
		}

		List<Task> list = new ArrayList<>();
		Cursor c = null;
		try {
			String selection = "state = ? AND trigger = ?";
			String[] selectionArgs = {Integer.toString(taskState.getCode()),
					Integer.toString(triggerType.getCode())};

			c = mContext.getContentResolver().query(Tasks.CONTENT_URI, null, selection, selectionArgs, null);
			if(c.getCount() > 0) {
				while (c.moveToNext()) {
					Task task = toTask(c);
					list.add(task);
				}
			}
		} finally {
			if(c != null) {
				c.close();
			}
		}

		return list;
	}

	/**
	 * Maps the current cursor row without moving the cursor. Unlike getTask it does not read the
	 * description, and it appends children to the lists the new Task already holds.
	 */
	private Task toTask(Cursor c) {
		// The id is read with getInt and widened to long.
		long taskId = c.getInt(c.getColumnIndex("_id"));
		int state = c.getInt(c.getColumnIndex("state"));
		int trigger = c.getInt(c.getColumnIndex("trigger"));
		String name = c.getString(c.getColumnIndex("name"));
		String repeat = c.getString(c.getColumnIndex("repeat"));
		String triggerData = c.getString(c.getColumnIndex("trigger_data"));

		Task task = new Task();
		task.taskId = taskId;
		task.name = name;
		task.repeat = Flg.fromCode(repeat);
		task.state = State.fromCode(state);
		task.trigger = Trigger.fromJson(triggerData);
		task.triggerType = TriggerType.fromCode(trigger);

		task.actions.addAll(getActions(taskId));
		task.limits.addAll(getLimits(taskId));

		return task;
	}

	/**
	 * Projects only _id, since only the row count is used.
	 */
	public int getTaskCount() {
		String[] projection = {"_id"};
		Cursor c = mContext.getContentResolver().query(Tasks.CONTENT_URI, projection, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	/**
	 * True when at least one task with this trigger is in the START state; stop uses it to decide
	 * whether a shared service is still needed.
	 */
	public boolean existEnableTask(TriggerType triggerType) {
		String[] projection = {"_id"};
		String where = "trigger = ? AND state = ?";
		String[] whereArgs = {Integer.toString(triggerType.getCode()),
				Integer.toString(State.START.getCode())};

		Cursor c = mContext.getContentResolver().query(Tasks.CONTENT_URI, projection, where, whereArgs, null);
		int count = c.getCount();
		c.close();
		return count > 0;
	}

	public void deleteTasks(List<Long> taskIds) {
		// Map image files are removed first because deleteMapImageFile reads trigger_data from the
		// very rows this batch deletes.
		deleteMapImageFile(taskIds);

		ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Each id adds three deletes: the task row, its actions and its limits.
        for(long taskId : taskIds) {
            String selection = "_id = ? ";
            String[] selectionArgs = {Long.toString(taskId)};
            ContentProviderOperation taskDeleteOpe = ContentProviderOperation.newDelete(Tasks.CONTENT_URI)
                    .withSelection(selection, selectionArgs)
                    .build();
            operations.add(taskDeleteOpe);

            selection = "task_id = ?";
            ContentProviderOperation actionDeleteOpe = ContentProviderOperation.newDelete(CalvetiaContent.Action.ACTIONS_URI)
                    .withSelection(selection, selectionArgs)
                    .build();
            operations.add(actionDeleteOpe);

            selection = "task_id = ?";
            ContentProviderOperation limitDeleteOpe = ContentProviderOperation.newDelete(CalvetiaContent.Limit.CONTENT_URI)
                    .withSelection(selection, selectionArgs)
                    .build();
            operations.add(limitDeleteOpe);
        }

        try {
            mContext.getContentResolver().applyBatch(CalvetiaContent.AUTHORITY, operations);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
	}

	/**
	 * Deletes the map image named in the trigger data of each task being removed, unless another
	 * task still names the same file.
	 */
	private void deleteMapImageFile(List<Long> taskIds) {
		StringBuilder where = new StringBuilder();
		where.append("_id");
		where.append(" in (");

		// Builds a comma-separated id list, e.g. ids 5 and 9 give "_id in (5,9)"; the comma is
		// skipped after the last id.
		int index = 0;
		for(long _id : taskIds) {
			where.append(_id);

			if(index < taskIds.size() - 1) {
				where.append(",");
			}

			index++;
		}
		where.append(")");

		Cursor c = mContext.getContentResolver().query(Tasks.CONTENT_URI, new String[]{"trigger_data"},
				where.toString(), null, null);
		Log.d(TAG, "[deleteMapImageFile] file delete task count: " + c.getCount());

		try {
			JSONObject triggerData = null;
			while (c.moveToNext()) {
				try {
					// A task whose trigger data is not JSON or has no map_image_filename key
					// throws JSONException and is passed over by the catch below.
					triggerData = new JSONObject(c.getString(c.getColumnIndex("trigger_data")));
					String filename = triggerData.getString("map_image_filename");
					// A file that a task not being deleted still names (a copy, the same place) stays.
					Cursor named = mContext.getContentResolver().query(Tasks.CONTENT_URI, new String[]{"_id"},
							"instr(trigger_data, ?) > 0", new String[]{"\"" + filename + "\""}, null);
					boolean stays = false;
					while (named.moveToNext()) {
						// ORs over all matching rows. For example, when deleting task 5 while task
						// 7 names the same file, task 7 is not in the list, so the file is kept.
						stays |= !taskIds.contains(named.getLong(0));
					}
					named.close();
					if (stays) {
						continue;
					}
					// Context.deleteFile works on the app's private files directory and returns
					// false when nothing was deleted, which is only logged.
					if (mContext.deleteFile(filename)) {
						Log.d(TAG, "[deleteMapImageFile] deleted. mapImageFilename: " + filename);
					} else {
						Log.e(TAG, "[deleteMapImageFile] delete failed. mapImageFilename: " + filename);
					}
				} catch (JSONException e) {
					//ignore
				}
			}
		} finally {
			if(!c.isClosed()) {
				c.close();
			}
		}
	}

	/**
	 * True only when exactly one row exists for the id and its state is START; a missing task
	 * gives false.
	 */
	public boolean isRunningTask(long taskId) {
		String[] projection = {"state"};
		String selection = "_id=?";
		String[] selectionArgs = {Long.toString(taskId)};
		Cursor c = mContext.getContentResolver().query(Tasks.CONTENT_URI, projection, selection, selectionArgs, null);

		try {
			if (c.getCount() == 1) {
				if (c.moveToFirst()) {
					State state = State.fromCode(c.getInt(c.getColumnIndex("state")));
					return state == State.START;
				}
			}
		} finally {
			if(!c.isClosed()) {
				c.close();
			}
		}

		return false;
	}

	public void start(long taskId) {
		// The START state is stored before the service is chosen; updateState throws for a missing
		// task, so getTask below is not reached for one.
		updateState(taskId, State.START);
		Task task = getTask(taskId);
		switch(task.triggerType) {
			case CALENDAR:
				if(!mServiceManager.isRunningService(AlarmService.class)) {
					// Runs AlarmService repeatedly from now on a 15000 ms interval, and only when
					// it is not already running.
					mServiceManager.startServiceRepeat(AlarmService.class, System.currentTimeMillis(), 15000L);
				}
				break;
			case LOCATION:
				// Loads the task a second time to register its geofence.
				new LocationTaskHelper(mContext)
						.addGeofence(getTask(taskId))
						.request();
				break;
			case BATTERY:
				mServiceManager.startServiceIfStopping(BatteryService.class);
				break;
			case SCREEN:
				mServiceManager.startServiceIfStopping(ScreenService.class);
				break;
			case HEADSET:
				mServiceManager.startServiceIfStopping(HeadsetService.class);
				break;
			case APP:
				if(!mServiceManager.isRunningService(ForegroundAppService.class)) {
					// Only the APP case checks whether its service is running; WEATHER and
					// BLUETOOTH call the starter every time. Trigger types without a case here
					// start nothing.
					mServiceStarter.start(TriggerType.APP);
				}
				break;
			case WEATHER:
				mServiceStarter.start(TriggerType.WEATHER);
				break;
			case BLUETOOTH:
				mServiceStarter.start(TriggerType.BLUETOOTH);
				break;
		}
	}

	public void stop(long taskId) {
		// STOP must be stored first so that the existEnableTask checks below no longer count this
		// task.
		updateState(taskId, State.STOP);
		Task task = getTask(taskId);
		switch(task.triggerType) {
			case CALENDAR:
				if(!existEnableTask(TriggerType.CALENDAR)) {
					mServiceManager.stopServiceRepat(AlarmService.class);
				}
				break;
			case LOCATION:
				// The geofence request id is the task id as a string, so only this task's fence is
				// removed, even when other location tasks are still started.
				String taskIdStr = Long.toString(taskId);
				GeofenceRemover geofenceRemover = new GeofenceRemover(mContext);
				geofenceRemover.addRemoveRequestId(taskIdStr);
				geofenceRemover.removeGeofence();
				break;
			case BATTERY:
				// Each shared service is stopped only when no started task of the same trigger
				// type remains.
				if(!existEnableTask(TriggerType.BATTERY)) {
					mServiceManager.stopServiceIfStarting(BatteryService.class);
				}
				break;
			case SCREEN:
				if(!existEnableTask(TriggerType.SCREEN)) {
					mServiceManager.stopServiceIfStarting(ScreenService.class);
				}
				break;
			case HEADSET:
				if(!existEnableTask(TriggerType.HEADSET)) {
					mServiceManager.stopServiceIfStarting(HeadsetService.class);
				}
				break;
			case APP:
				if(!existEnableTask(TriggerType.APP)) {
					mServiceManager.stopServiceRepat(ForegroundAppService.class);
				}
				break;
			case WEATHER:
				LogUtil.d(TAG, "[stop] taskId -> " + taskId + ", exist enable task -> " + existEnableTask(TriggerType.WEATHER));
				if(!existEnableTask(TriggerType.WEATHER)) {
					mServiceManager.stopServiceRepat(WeatherService.class);
				}
				break;
			case BLUETOOTH:
				if(!existEnableTask(TriggerType.BLUETOOTH)) {
					mServiceManager.stopServiceIfStarting(BluetoothService.class);
				}
				break;
		}
	}

	/**
	 * 該当taskに紐付くaction一覧を返す。
	 */
	public List<Action> getActions(long taskId) {
		// Same pattern as getLimits, except the action type code is parsed as an integer, so a
		// non-numeric type raises NumberFormatException.
		List<Action> actions = new ArrayList<>();
		Cursor c = null;
        try {
			c = mContext.getContentResolver()
					.query(CalvetiaContent.Action.ACTIONS_URI, null, "task_id=" + taskId, null, null);

			if (c.getCount() > 0) {
				while (c.moveToNext()) {
					String type = c.getString(c.getColumnIndex("type"));
					ActionType actionType = ActionType.fromCode(Integer.parseInt(type));
					Action action = SqliteUtil.toObject(actionType.getActionClass(), c);

					// The returned action is parsed from the stored JSON, and its taskId is set
					// from the argument.
					Action parsedAction = new Gson().fromJson(action.data, actionType.getActionClass());
					parsedAction.taskId = taskId;
					actions.add(parsedAction);
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return actions;
	}

    /**
     * ウィジェットタスクを追加する。
     */
    public void addWidgetTask(final WidgetTask task) {
        LogUtil.d(TAG, "[addWidgetTask]");
        mContext.getContentResolver().insert(CalvetiaContent.WidgetTask.CONTENT_URI, task.getValues());
    }

    /**
     * ウィジェットタスクをすべて取得する。
     */
    public List<WidgetTask> getWidgetTasks() {
        List<WidgetTask> tasks = new ArrayList<>();

        Cursor c = mContext.getContentResolver().query(CalvetiaContent.WidgetTask.CONTENT_URI, null, null, null, null);

        try {
            LogUtil.d(TAG, "c.getCount -> " + c.getCount());

            while(c.moveToNext()) {
                int appWidgetId = c.getInt(c.getColumnIndex("app_widget_id"));
                String name = c.getString(c.getColumnIndex("name"));
                String action = c.getString(c.getColumnIndex("action"));

                WidgetTask task = new WidgetTask();
                task.appWidgetId = appWidgetId;
                task.name = name;

                JSONArray jsonArray = new JSONArray(action);
                for(int i = 0; i < jsonArray.length(); i++) {
                    String jsonStr = jsonArray.get(i).toString();
                    task.actions.add(Action.fromJson(jsonStr));
                }
                tasks.add(task);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        } finally {
            if(c != null) {
                c.close();
            }
        }

        return tasks;
    }

    /**
     * appWidgetIdに該当するウィジェットタスクを返す。
     */
    public WidgetTask getWidgetTask(int appWidgetId) {
        String selection = "app_widget_id=?";
        String[] selectionArgs = {Integer.toString(appWidgetId)};

        Cursor c = mContext.getContentResolver().query(CalvetiaContent.WidgetTask.CONTENT_URI, null, selection, selectionArgs, null);

        try {
            LogUtil.d(TAG, "c.getCount -> " + c.getCount());

            if(c.moveToFirst()) {
                String name = c.getString(c.getColumnIndex("name"));
                String action = c.getString(c.getColumnIndex("action"));

                WidgetTask task = new WidgetTask();
                task.appWidgetId = appWidgetId;
                task.name = name;

                JSONArray jsonArray = new JSONArray(action);
                for(int i = 0; i < jsonArray.length(); i++) {
                    String jsonStr = jsonArray.get(i).toString();
                    task.actions.add(Action.fromJson(jsonStr));
                }

                return task;
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        } finally {
            if(c != null) {
                c.close();
            }
        }

        return null;
    }

    /**
     * ウィジェットタスクを削除する
     */
    public int deleteWidgetTask(int appWidgetId) {
        String where = "app_widget_id=?";
        String[] selectionArgs = {Integer.toString(appWidgetId)};
        int row = mContext.getContentResolver().delete(CalvetiaContent.WidgetTask.CONTENT_URI, where, selectionArgs);

        return row;
    }


    /**
     * アクションを実行する。
     */
    public void runActions(long taskId) {
        Task task = getTask(taskId);
        task.execActions(mContext);
    }

    /**
     * 該当タスクを新しいタスクとしてコピーする。
     */
    public void copyTask(long srcTaskId, String newTaskName) {
        LogUtil.d(TAG, "[copyTask] srcTaskId: " + srcTaskId + ", newTaskName: " + newTaskName);

        Task srcTask = getTask(srcTaskId);
        if(srcTask == null) {
            throw new IllegalArgumentException("Task does not exist. taskId=" + srcTaskId);
        }

        Task newTask = srcTask;
        if(TextUtils.isEmpty(newTaskName)) {
            // An empty or null name falls back to a prefix, e.g. "Morning" becomes "Copy -
            // Morning".
            newTask.name = "Copy - " + srcTask.name;
        } else {
            newTask.name = newTaskName;
        }
        // The copy is stored stopped, so no service or geofence is started for it; its trigger
        // data, map image filename included, is shared with the source, which is why
        // deleteMapImageFile checks for other tasks naming the file.
        newTask.state = State.STOP;

        LogUtil.d(TAG, "[copyTask] new task name: " + newTask.name);

        long newTaskId = addTask(newTask);

        LogUtil.d(TAG, "[copyTask] task copied. taskId=" + newTaskId);
    }

}
