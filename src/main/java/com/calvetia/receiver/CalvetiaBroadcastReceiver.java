/*
 * Receives system and app broadcasts and sends each action to the matching work. On boot, a
 * background thread starts the service or helper for each trigger type that has an enabled task,
 * then runs the actions of every BOOT task. Wi-Fi state, power and airplane-mode changes are each
 * handed to a new executor running on its own thread. Geofence add and remove results are logged;
 * a failed add also marks the named tasks STOP and posts a notification through a Handler.
 * SMS-sent results update the task log entry given by the task_id extra.
 */
package com.calvetia.receiver;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;

import com.calvetia.R;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.Task;
import com.calvetia.helper.LocationTaskHelper;
import com.calvetia.helper.ServiceStarter;
import com.calvetia.model.AirplaneModeTaskExecutor;
import com.calvetia.model.PowerTaskExecutor;
import com.calvetia.model.ServiceManager;
import com.calvetia.model.TaskLogManager;
import com.calvetia.model.TaskManager;
import com.calvetia.model.WifiTaskExecutor;
import com.calvetia.service.AlarmService;
import com.calvetia.service.BatteryService;
import com.calvetia.service.ForegroundAppService;
import com.calvetia.service.HeadsetService;
import com.calvetia.service.ScreenService;
import com.calvetia.util.LogUtil;
import com.m2.util.AndroidUtil;

import java.util.List;

public class CalvetiaBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = CalvetiaBroadcastReceiver.class.getSimpleName();

    /**
     * Action for SMS send results; matching intents are expected to carry a task_id long extra so
     * the result can be logged.
     */
    public static final String ACTION_SMS_SENT = "com.calvetia.action.SMS_SENT";

    @Override
    public void onReceive(final Context context, Intent intent) {

        String action = intent.getAction();
        Log.i(TAG, "Brodcast received: " + action);

        AndroidUtil.dumpExtras(intent.getExtras());

        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            // The boot work runs on a new thread, and onReceive returns without waiting for it.
            new Thread() {
                @Override
                public void run() {
                    TaskManager taskManager = new TaskManager(context);
                    ServiceManager serviceManager = new ServiceManager(context);
                    ServiceStarter serviceStarter = new ServiceStarter(context);

                    // Calendar Trigger
                    if (taskManager.existEnableTask(CalvetiaContent.Tasks.TriggerType.CALENDAR)) {
                        if (!serviceManager.isRunningService(AlarmService.class)) {
                            // AlarmService first runs now and then repeats every 15000 ms (15 s).
                            // It is started only if not already running, so a running instance is
                            // not scheduled twice.
                            serviceManager.startServiceRepeat(AlarmService.class, System.currentTimeMillis(), 15000L);
                        }
                    }

                    // Battery Trigger
                    if (taskManager.existEnableTask(CalvetiaContent.Tasks.TriggerType.BATTERY)) {
                        serviceManager.startServiceIfStopping(BatteryService.class);
                    }

                    // Screen Trigger
                    if (taskManager.existEnableTask(CalvetiaContent.Tasks.TriggerType.SCREEN)) {
                        serviceManager.startServiceIfStopping(ScreenService.class);
                    }

                    // Headset Trigger
                    if (taskManager.existEnableTask(CalvetiaContent.Tasks.TriggerType.HEADSET)) {
                        serviceManager.startServiceIfStopping(HeadsetService.class);
                    }

                    // Location Trigger
                    if (taskManager.existEnableTask(CalvetiaContent.Tasks.TriggerType.LOCATION)) {
                        // Geofences for every task returned for LOCATION are added and requested
                        // in one chained call.
                        List<Task> tasks = taskManager.getTasks(CalvetiaContent.Tasks.TriggerType.LOCATION);
                        LocationTaskHelper locationTaskHelper = new LocationTaskHelper(context);
                        locationTaskHelper.addGeofences(tasks).request();
                    }

                    // App Trigger
                    if (taskManager.existEnableTask(CalvetiaContent.Tasks.TriggerType.APP)) {
                        if (!serviceManager.isRunningService(ForegroundAppService.class)) {
                            // ForegroundAppService repeats every 5000 ms (5 s), under the same
                            // not-already-running check as AlarmService.
                            serviceManager.startServiceRepeat(ForegroundAppService.class, System.currentTimeMillis(), 5000L);
                        }
                    }

                    // Weather Trigger
                    if (taskManager.existEnableTask(CalvetiaContent.Tasks.TriggerType.WEATHER)) {
                        serviceStarter.start(CalvetiaContent.Tasks.TriggerType.WEATHER);
                    }

                    // Bluetooth Trigger
                    if (taskManager.existEnableTask(CalvetiaContent.Tasks.TriggerType.BLUETOOTH)) {
                        serviceStarter.start(CalvetiaContent.Tasks.TriggerType.BLUETOOTH);
                    }

                    // Boot Trigger
                    List<Task> bootTasks = taskManager.getTasks(CalvetiaContent.Tasks.TriggerType.BOOT);
                    Log.d(TAG, "boot tasks size: " + bootTasks.size());
                    for (Task task : bootTasks) {
                        task.execActions(context);
                    }
                }
            }.start();
        }
        // Wifi Changed
        else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            // A new executor per broadcast gets the raw extras, where WifiTaskExecutor.run reads
            // the networkInfo and wifiInfo keys. Overlapping events are serialized by that class's
            // lock.
            WifiTaskExecutor executor = new WifiTaskExecutor(context);
            executor.setArgs(intent.getExtras());
            new Thread(executor).start();
        }
        // Power
        else if (action.equals(Intent.ACTION_POWER_CONNECTED) || action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
            // The power executor receives only the action string, which tells connected apart from
            // disconnected.
            Bundle args = new Bundle();
            args.putString("action", action);
            PowerTaskExecutor executor = new PowerTaskExecutor(context);
            executor.setArgs(args);
            new Thread(executor).start();
        }
        // Geofence: added
        else if (action.equals("com.calvetia.geofence.ACTION_GEOFENCES_ADD")) {
            // A missing status extra defaults to 1, which handleGeofenceAddResult treats as
            // failure because only 0 counts as success.
            String[] requestIds = intent.getStringArrayExtra("com.calvetia.geofence.EXTRA_GEOFENCES_IDS");
            int status = intent.getIntExtra("com.calvetia.geofence.EXTRA_GEOFENCES_STATUS", 1);
            handleGeofenceAddResult(context, requestIds, status);
        }
        // Geofence: removed
        else if (action.equals("com.calvetia.geofence.ACTION_GEOFENCES_REMOVE")) {
            String[] requestIds = intent.getStringArrayExtra("com.calvetia.geofence.EXTRA_GEOFENCES_IDS");
            // The same default of 1 applies here, but a failed removal is only logged.
            int status = intent.getIntExtra("com.calvetia.geofence.EXTRA_GEOFENCES_STATUS", 1);
            handleGeofenceRemoveResult(context, requestIds, status);
        }
        // SMS Sent
        else if (action.equals(ACTION_SMS_SENT)) {
            String resultMessage = null;

            // getResultCode returns the code set for the sent broadcast. RESULT_OK leaves
            // resultMessage null.
            int resultCode = getResultCode();
            switch (resultCode) {
            case Activity.RESULT_OK:
                LogUtil.d(TAG, "[onReceive] resultCode RESULT_OK");
                break;
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                resultMessage = "Generic failure";
                break;
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                resultMessage = "No service";
                break;
            case SmsManager.RESULT_ERROR_NULL_PDU:
                resultMessage = "Null PDU";
                break;
            case SmsManager.RESULT_ERROR_RADIO_OFF:
                resultMessage = "Radio off";
                break;
            // Codes not listed above also leave resultMessage null, so they are recorded like
            // RESULT_OK.
            default:
                break;
            }

            LogUtil.d(TAG, "[onReceive] resultCode: " + resultCode);

            TaskLogManager logMan = new TaskLogManager(context);
            // A missing task_id gives -1 and skips the update. Otherwise status is 0 when there is
            // no message and 1 when there is one; for example, RESULT_ERROR_RADIO_OFF records 1
            // with "Radio off".
            long taskId = intent.getLongExtra("task_id", -1);
            if (taskId > -1) {
                int updateRow = logMan.updateLog(taskId, TextUtils.isEmpty(resultMessage) ? 0 : 1, resultMessage);
                LogUtil.d(TAG, "[onReceive] task_log updated " + updateRow);
            }
        }
        // AIRPLANE_MODE
        else if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
            Bundle bundle = new Bundle();
            // Only the boolean "state" extra is passed on, defaulting to false when absent.
            bundle.putBoolean("state", intent.getBooleanExtra("state", false));

            AirplaneModeTaskExecutor executor = new AirplaneModeTaskExecutor(context);
            executor.setArgs(bundle);
            new Thread(executor).start();
        }
    }

    /**
     * Each ID is parsed with Long.parseLong, so a geofence request ID must be a decimal task ID or
     * NumberFormatException is thrown partway through the loop.
     */
    void updateTaskState(Context context, CalvetiaContent.Tasks.State state, String[] taskIds) {
        TaskManager taskManager = new TaskManager(context);
        for (String taskId : taskIds) {
            taskManager.updateState(Long.parseLong(taskId), state);
            LogUtil.d(TAG, "[updateTaskState] update task state taskId: " + taskId + ", state: " + state);
        }
    }

    /**
     * Always posts with notification id 0, so each new notification replaces the previous one. The
     * light blinks green for 500 ms on and 3000 ms off.
     */
    void notification(Context context, int title, int message) {
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_notification_trigger_location)
                .setContentTitle(context.getString(title))
                .setContentText(context.getString(message))
                .setLights(Color.GREEN, 500, 3000)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .getNotification();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, notification);
    }

    void handleGeofenceAddResult(final Context context, final String[] requestIds, final int status) {
        // Handler(Callback) binds to the calling thread's Looper, here the receiver's thread, so
        // the notification is built there while the worker thread only sends a message.
        final Handler geofenceErrorHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                notification(context, R.string.msg_error_geofence_add_failed_title, R.string.msg_error_geofence_add_failed_body);
                // Returning false lets Handler.handleMessage run after the callback; the callback
                // ignores the message contents.
                return false;
            }
        });

        // Update task state and notification if an error occurs.
        new Thread() {
            @Override
            public void run() {
                // 0 means success
                if (status == 0) {
                    for (String requestId : requestIds) {
                        LogUtil.d(TAG, "[handleGeofenceAddResult] geofence add success -> requestId: " + requestId);
                    }
                }
                else {
                    for (String requestId : requestIds) {
                        Log.e(TAG, "[handleGeofenceAddResult] geofence add failed -> requestId: " + requestId);
                    }
                    // On any non-zero status, every requested task is set to STOP before the
                    // single error notification is queued.
                    updateTaskState(context, CalvetiaContent.Tasks.State.STOP, requestIds);
                    geofenceErrorHandler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /**
     * Runs directly on the receiver's thread and only logs; no task state changes on either
     * outcome.
     */
    void handleGeofenceRemoveResult(final Context context, final String[] requestIds, final int status) {
        // 0 means success
        if (status == 0) {
            for (String requestId : requestIds) {
                LogUtil.d(TAG, "[handleGeofenceRemoveResult] geofence remove success -> requestId: " + requestId);
            }
        }
        else {
            for (String requestId : requestIds) {
                Log.w(TAG, "[handleGeofenceRemoveResult] geofence remove failed -> requestId: " + requestId);
            }
        }
    }
}
