/*
 * Runs SMS-triggered tasks when an SMS received broadcast arrives. A worker thread loads the SMS
 * tasks, decodes the broadcast PDUs into one sender and one joined body, and runs the actions of
 * each task whose sender and body conditions match, passing both values to the actions.
 */
package com.calvetia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.Task;
import com.calvetia.content.TriggerSms;
import com.calvetia.model.TaskManager;
import com.calvetia.util.LogUtil;

import java.util.List;

public class SmsReceiver extends BroadcastReceiver {
    private static final String TAG = SmsReceiver.class.getSimpleName();

    private static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        if (SMS_RECEIVED_ACTION.equals(action)) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // Tasks are loaded before the PDUs are decoded, so nothing is parsed when no
                    // SMS task exists.
                    List<Task> smsTasks = new TaskManager(context).getTasks(CalvetiaContent.Tasks.TriggerType.SMS);
                    if (smsTasks.isEmpty()) {
                        return;
                    }


                    Bundle extras = intent.getExtras();
                    // The "pdus" extra is an array whose elements are the raw byte arrays of the
                    // message parts.
                    Object[] pdus = (Object[]) extras.get("pdus");
                    // The PDUs are the parts of one message (a long SMS has several): the tasks are
                    // matched once, against the sender and the parts' bodies joined.
                    SmsMessage message = null;
                    StringBuilder body = new StringBuilder();
                    for (Object pdu : pdus) {
                        byte[] bytes = (byte[]) pdu;
                        SmsMessage sms = SmsMessage.createFromPdu(bytes);
                        // Parts that do not decode are skipped; message ends up holding the last
                        // decoded part, whose originating address serves as the sender.
                        if (sms == null) {
                            continue;
                        }
                        LogUtil.d(TAG, String.format("from: %s, time: %s, body: %s", sms.getOriginatingAddress(), sms.getTimestampMillis(), sms.getMessageBody()));
                        message = sms;
                        body.append(sms.getMessageBody());
                    }
                    // If no part decoded, no task runs.
                    if (message == null) {
                        return;
                    }

                    for (Task task : smsTasks) {
                        TriggerSms smsTrigger = (TriggerSms) task.trigger;
                        if (match(smsTrigger, message, body.toString())) {
                            // Execute Task
                            Bundle args = new Bundle();
                            args.putString("FROM_PHONE_NUMBER", message.getOriginatingAddress());
                            args.putString("BODY", body.toString());
                            task.execActions(context, args);
                        }
                    }
                }
            };
            thread.start();
        }
    }

    /**
     * An empty condition accepts any value; otherwise both checks are exact equality, and the body
     * is checked against the whole joined text. A trigger body "ON" matches "ON" but not "ON now".
     */
    private boolean match(TriggerSms smsTrigger, SmsMessage sms, String body) {
        return (TextUtils.isEmpty(smsTrigger.fromPhoneNumber) || smsTrigger.fromPhoneNumber.equals(sms.getOriginatingAddress()))
                && (TextUtils.isEmpty(smsTrigger.body) || smsTrigger.body.equals(body));
    }
}
