/*
 * Sends one SMS to the stored number and returns at once with "Sending...". The send result
 * arrives later as a broadcast with the SMS_SENT action, which carries the task id for whatever
 * receiver listens for it.
 */
package com.calvetia.content;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.calvetia.annotation.TaskAction;
import com.calvetia.annotation.Variable;
import com.calvetia.fragment.dialog.SmsActionInputDialog;
import com.calvetia.util.LogUtil;
import com.google.gson.annotations.SerializedName;

/**
 * SMS送信アクション
 *
 */
@TaskAction(actionType = CalvetiaContent.Action.ActionType.SMS, dialogClass = SmsActionInputDialog.class)
public class SmsAction extends Action {

    private static final String TAG = SmsAction.class.getSimpleName();

    /** 送信先電話番号 */
    public static final String DEST_PHONE_NUM = "dest_phone_num";
    /** 送信先名称 */
    public static final String DISPLAY_NAME = "display_name";
    /** 送信メッセージ */
    public static final String MESSEGE = "message";

    /** 送信先電話番号 */
    @SerializedName(DEST_PHONE_NUM)
    public String destPhoneNum;

    /** 送信先名称 */
    @SerializedName(DISPLAY_NAME)
    public String displayName;

    /** 送信メッセージ */
    @Variable
    @SerializedName(MESSEGE)
    public String message;

    @Override
    public ActionResponse exec(Context context) {
        LogUtil.d(TAG, "[exec] destPhoneNum=" + destPhoneNum + ", message: " + message + ", displayName: " + displayName);

        // 送信状態監視のためのBroadcast Intent
        Intent intent = new Intent("com.calvetia.action.SMS_SENT");
        // The task id goes in as a long extra named "task_id", so the broadcast receiver can tell
        // which task the result belongs to.
        intent.putExtra("task_id", this.taskId);

        // SMS管理クラスを取得
        // The task id is the request code too, so another task's send does not overwrite this
        // task's id in the pending intent.
        PendingIntent sentIntent = PendingIntent.getBroadcast(context, (int) this.taskId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // sendTextMessage gets a null service-center address, so the default one is used. No
        // delivery PendingIntent is passed, so only the sent result is reported.
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(destPhoneNum, null, message, sentIntent, null); // Send a text based SMS
        ActionResponse response = new ActionResponse();
        // Status keeps its default value; responseText is the interim text that Task.runActions
        // adds to the task log.
        response.responseText = "Sending...";

        return response;

    }
}
