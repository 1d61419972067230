/*
 * Alarm action: when a ringtone URI is set, it checks that the ringtone resolves, starts
 * AlarmActionService with the playback settings, and posts a notification whose tap sends the
 * service a stop command. The serialized field names double as the intent extra keys sent to the
 * service. Without a ringtone URI, exec does nothing and reports success.
 */
package com.calvetia.content;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.calvetia.R;
import com.calvetia.annotation.TaskAction;
import com.calvetia.fragment.dialog.AlarmActionInputDialog;
import com.calvetia.model.TaskManager;
import com.calvetia.service.AlarmActionService;
import com.calvetia.util.LogUtil;
import com.google.gson.annotations.SerializedName;

@TaskAction(actionType = CalvetiaContent.Action.ActionType.ALARM,
        dialogClass = AlarmActionInputDialog.class)
public class AlarmAction extends Action {
    public static final String TAG = AlarmAction.class.getSimpleName();

    public static final String RINGTONE_URI = "ringtone_uri";
    public static final String VOLUME = "volume";
    public static final String TIME_MS = "time_ms";
    public static final String RINGTONE_TITLE = "title";
    public static final String VIBRATION = "vibration";

    @SerializedName(RINGTONE_TITLE)
    public String title;
    // String : uri of ringtone
    @SerializedName(RINGTONE_URI)
    public String ringtoneUri;
    @SerializedName(VOLUME)
    public int volume;
    @SerializedName(VIBRATION)
    public String vibration;
    @SerializedName(TIME_MS)
    public long timeMs;

    @Override
    public ActionResponse exec(Context context) {
        LogUtil.d(TAG, "title: " + title + ", ringtoneUri: " + ringtoneUri
                + ", volume: " + volume + ", vibration: " + vibration + ", timeMs: " + timeMs);

        if (ringtoneUri != null) {
            Ringtone ringtone = RingtoneManager.getRingtone(
                    context.getApplicationContext(), Uri.parse(ringtoneUri));
            // getRingtone returns null when the URI cannot be resolved; the action then fails with
            // a localized message before starting the service or posting anything.
            if (ringtone == null) {
                Log.e("Calvetia", "ringtone uri not found. -> " + ringtoneUri);
                ActionResponse response = new ActionResponse(ActionResponse.FAILED);
                response.errorMessage = context.getString(R.string.task_err_alarm_uri_not_found);
                return response;
            }

            // start service & foreground
            final int notificationId = 19999;
            {
                Intent intent = new Intent(context, AlarmActionService.class);
                intent.putExtra("command", "start");
                intent.putExtra(RINGTONE_URI, ringtoneUri);
                intent.putExtra(VIBRATION, vibration);
                intent.putExtra(VOLUME, volume);
                intent.putExtra(TIME_MS, timeMs);
                // The same fixed id goes to the service and to notify, so both sides use one id
                // and a later alarm's notification replaces an earlier one still showing.
                intent.putExtra("notification_id", notificationId);
                context.startService(intent);
            }

            // pending intent
            PendingIntent pIntent;
            {
                Intent intent = new Intent(context, AlarmActionService.class)
                        .putExtra("command", "stop");
                // Request code 0 with FLAG_UPDATE_CURRENT means every alarm shares one
                // PendingIntent, whose extras are refreshed on each call.
                pIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // notification
            int icon;
            String name = context.getString(R.string.title_alarm);
            // Widget tasks have no stored task, so they get the plain title and the app logo;
            // other tasks look up their task by taskId to append its name and use its trigger
            // type's icon, giving for example the alarm title, then ' / ', then the task's name.
            if (isWidgetTask)
                icon = R.drawable.ic_notification_logo;
            else {
                Task task = new TaskManager(context).getTask(taskId);
                name += " / " + task.name;
                icon = task.trigger.getTriggerType().getNotificationIcon();
            }
            // Auto-cancel removes the notification once it is tapped, the same tap that sends the
            // stop command.
            Notification notification = new Notification.Builder(context)
                    .setContentTitle(name)
                    .setContentText(context.getString(R.string.msg_info_tap_to_stop))
                    .setSmallIcon(icon)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true)
                    .getNotification();

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(notificationId, notification);
        }

        return new ActionResponse();
    }
}
