/*
 * Shows a task's notification either in the status bar or as a dialog activity. exec looks up the
 * owning widget task or normal task through TaskManager to get the title, the small icon and a
 * notification id, then dispatches on type. The sound, vibration and LED fields are compared with
 * the Flg.ON code to build the notification defaults. A dialog notification also posts a status
 * bar entry, and exec returns a default ActionResponse in both cases.
 */
package com.calvetia.content;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import com.calvetia.NotificationDialogActivity;
import com.calvetia.R;
import com.calvetia.SplashActivity;
import com.calvetia.annotation.TaskAction;
import com.calvetia.annotation.Variable;
import com.calvetia.fragment.dialog.NotificationActionInputDialog;
import com.calvetia.model.TaskManager;
import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;
import com.m2.enums.Flg;

/**
 * 通知アクションコンテント
 */
@TaskAction(actionType = CalvetiaContent.Action.ActionType.NOTIFICATION
        , dialogClass = NotificationActionInputDialog.class)
public class NotificationAction extends Action {

    public static final String TAG = NotificationAction.class.getSimpleName();

    // [PUBLIC PROPERTIES]-------------------------------------------------------------------------
    /** メッセージ */
    @Variable
    @SerializedName(MESSAGE)
    public String message;

    /** 通知方法 */
    @SerializedName(TYPE)
    public int type;

    /** サウンド */
    @SerializedName(SOUND_ON)
    public String soundOn;

    /** バイブレーション */
    @SerializedName(VIBRATION_ON)
    public String vibrationOn;

    /** LED点灯 */
    @SerializedName(LED_ON)
    public String ledOn;

    /** 通知方法:ステータスバー */
    public static final int NOTIF_TYPE_STATUSBAR = 0;

    /** 通知方法:ダイアログ */
    public static final int NOTIF_TYPE_DIALOG = 1;

    public static final String MESSAGE = "message";

    public static final String TYPE = "type";

    public static final String SOUND_ON = "sound_on";

    public static final String VIBRATION_ON = "vibration_on";

    public static final String LED_ON = "led_on";


    @Override
    public ActionResponse exec(Context context) {

        TaskManager taskManager = new TaskManager(context);

        String title = null;
        int iconResId = -1;
        int notifId = -1;

        // isWidgetTask, appWidgetId and taskId are inherited and pick the lookup; the looked-up
        // task must exist, since its fields are read directly.
        if (isWidgetTask) {
            WidgetTask task = taskManager.getWidgetTask(appWidgetId);
            iconResId = R.drawable.ic_notification_logo;
            title = task.name;
            // Widget ids are offset by 10000 to keep them apart from task ids, e.g. appWidgetId 5
            // gives notification id 10005.
            notifId = task.appWidgetId + 10000;
        } else {
            Task task = taskManager.getTask(taskId);
            iconResId = task.triggerType.getNotificationIcon();
            title = task.name;
            // The narrowing cast keeps only the low 32 bits of the long task id.
            notifId = (int)task.taskId;
        }

        // Type 1 shows the dialog; 0 and any other value take the status bar path.
        if (type == NOTIF_TYPE_DIALOG) {
            notification2Dialog(context, title);
            // The null title and message become empty text; the small icon stays, as Android
            // rejects a notification without one.
            notification2StatusBar(context, iconResId, null, null, notifId);
        } else {
            notification2StatusBar(context, iconResId, title, message, notifId);
        }

        return new ActionResponse();
    }

    /**
     * 通知 - ステータスバー
     */
    private void notification2StatusBar(Context context, int pIcon, String pTitle, String pMessage, int pNotifId) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(Strings.nullToEmpty(pTitle));
        builder.setContentText(Strings.nullToEmpty(pMessage));

        // An icon id of -1 means no icon, so the icon, high priority and accent color are all
        // skipped; priority and color are set only on Lollipop and later.
        if (pIcon > -1) {
            builder.setSmallIcon(pIcon);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setPriority(Notification.PRIORITY_HIGH);
                builder.setColor(context.getResources().getColor(R.color.notification));
            }
        }

        int defaults = 0;
        // The three flag strings must be non-null, since equals is called on them; the chosen
        // defaults are ORed together, e.g. sound and LED on give DEFAULT_SOUND | DEFAULT_LIGHTS.
        if (soundOn.equals(Flg.ON.getCode())) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (vibrationOn.equals(Flg.ON.getCode())) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (ledOn.equals(Flg.ON.getCode())) {
            defaults |= Notification.DEFAULT_LIGHTS;
            // Green LED, 500 ms on and 3000 ms off.
            builder.setLights(Color.GREEN, 500, 3000);
        }

        Intent intent = new Intent(context, SplashActivity.class);
        // Using the notification id as request code gives each task its own PendingIntent;
        // FLAG_UPDATE_CURRENT reuses an existing one with that code.
        PendingIntent pIntent = PendingIntent.getActivity(context, pNotifId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);

        builder.setDefaults(defaults);

        Notification notification = builder.getNotification();

        NotificationManager notificationMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with the same id replaces the task's earlier notification instead of adding
        // another.
        notificationMgr.notify(pNotifId, notification);
    }

    /**
     * 通知 - ダイアログ
     */
    private void notification2Dialog(Context context, String title) {
        Intent intent = new Intent(context, NotificationDialogActivity.class);
        intent.putExtra("title", title);
        // The dialog activity receives the title and the message field as extras.
        intent.putExtra("message", message);

        // Request code 0 is shared by every dialog launch, so FLAG_UPDATE_CURRENT overwrites the
        // extras and the latest title and message are shown.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            // Launches the activity immediately; a cancelled intent is only printed, and exec
            // still reports success.
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
}
