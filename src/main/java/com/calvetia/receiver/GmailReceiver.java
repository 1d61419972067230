/*
 * Handles mail update-notification broadcasts by running Gmail-triggered tasks against the newest
 * message of the notified account. onReceive stores the context in mContext and starts a thread
 * that calls execute with the broadcast extras. execute keeps only the tasks whose trigger account
 * equals the broadcast account, fetches the latest message through the Gmail API, and runs the
 * actions of each task that isExecutableTrigger accepts. If fetching or reading the message fails,
 * every kept task gets an error log entry and no actions run.
 */
package com.calvetia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.calvetia.R;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.Task;
import com.calvetia.content.TriggerGmail;
import com.calvetia.helper.GmailApiHelper;
import com.calvetia.model.TaskLogManager;
import com.calvetia.model.TaskManager;
import com.calvetia.util.LogUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.Gmail;

import java.util.Arrays;
import java.util.List;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

public class GmailReceiver extends BroadcastReceiver {

    private static final String TAG = GmailReceiver.class.getSimpleName();
    /**
     * Broadcasts with any other action are ignored.
     */
    private static final String ACTION = "com.android.mail.action.update_notification";
    /**
     * Written by onReceive before the worker thread starts, then read by execute on that thread,
     * so execute depends on onReceive having run first.
     */
    private Context mContext;

    @Override
    public void onReceive(Context context, final Intent intent) {
        mContext = context;
        final String action = intent.getAction();
        if (ACTION.equals(action)) {
            // The Gmail API call is network I/O, which Android does not allow on the main thread
            // where onReceive runs.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    execute(intent.getExtras());
                }
            };
            thread.start();
        }
    }

    /**
     * The "account" extra selects both which tasks are candidates and which mailbox is read; the
     * method returns before building any API client when no task uses that account.
     */
    void execute(Bundle args) {

        final String account = args.getString("account");
        LogUtil.d(TAG, "[execute] Gmail receive account: " + account);

        List<Task> gmailTaskList = new TaskManager(mContext).getTasks(CalvetiaContent.Tasks.TriggerType.GMAIL);
        if (gmailTaskList.isEmpty()){
            LogUtil.d(TAG, "[execute] There is no task of Gmail trigger.");
            return;
        } else {
            // CollectionUtils.filter removes failing elements from the list in place, so later
            // steps see only this account's tasks; the cast assumes every GMAIL-type task carries
            // a TriggerGmail.
            CollectionUtils.filter(gmailTaskList, new Predicate<Task>() {
                @Override
                public boolean evaluate(Task task) {
                    TriggerGmail trigger = (TriggerGmail) task.trigger;
                    return trigger.account.equals(account);
                }
            });

            // Reached when Gmail tasks exist but all of them watch other accounts.
            if (gmailTaskList.isEmpty()){
                LogUtil.d(TAG, "[execute] 該当アカウントをトリガーに使用したタスクはありません");
                return;
            }
        }

        // Initialize credentials and service object.
        GoogleAccountCredential credential;
        // Only the read-only Gmail scope is requested, and token requests retry with exponential
        // back-off.
        credential = GoogleAccountCredential.usingOAuth2(
                mContext, Arrays.asList(new String[]{"https://www.googleapis.com/auth/gmail.readonly"}))
                .setBackOff(new ExponentialBackOff());
        // Binding the credential to the broadcast account makes the "me" user id below refer to
        // that mailbox.
        credential.setSelectedAccountName(account);

        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        // The root URL comes from a string resource instead of the library default.
        Gmail service = new com.google.api.services.gmail.Gmail.Builder(
                transport, jsonFactory, credential)
                .setApplicationName(mContext.getPackageName())
                .setRootUrl(mContext.getString(R.string.gmail_api_root_url))
                .build();

        String from;
        String subject;

        MimeMessage mimeMessage;
        try {
            // Only the single latest message is checked, and only the bare address of its first
            // From entry is kept, without any display name.
            mimeMessage = GmailApiHelper.getLatestMessage(service, "me");
            from = ((InternetAddress) mimeMessage.getFrom()[0]).getAddress();
            subject = mimeMessage.getSubject();
            LogUtil.d(TAG, "[run] from: " + from + ", subject: " + subject);
        } catch (final Exception e) {
            Log.e("Calvetia", e.getMessage(), e);
            String errorMessage;
            // Picks one of three user-facing messages by exception type; anything unrecognised
            // gets the generic search error.
            if (e instanceof GooglePlayServicesAvailabilityIOException){
                // Google Play Service を無効にしている場合
                errorMessage = mContext.getString(R.string.msg_warn_disable_google_play_service);
            } else if (e instanceof UserRecoverableAuthException
                    || e instanceof UserRecoverableAuthIOException) {
                // The first time you authorize, the code calling the Gmail API receives an UserRecoverableAuthException.
                errorMessage = mContext.getString(R.string.msg_error_invalid_gmail_api_token);
            } else {
                errorMessage = mContext.getString(R.string.msg_error_address_search);
            }

            // 異常終了を記録する
            TaskLogManager taskLogManager = new TaskLogManager(mContext);
            // Each task that survived the account filter gets one entry carrying the chosen
            // message and the value 1.
            for (Task task : gmailTaskList) {
                taskLogManager.registLog(task, errorMessage, 1);
            }

            return;
        }

        // タスクを実行
        Bundle trigerArg = new Bundle();
        // One bundle is shared by every task that runs for this message.
        trigerArg.putString("FROM", from);
        trigerArg.putString("SUBJECT", subject);

        for (Task task : gmailTaskList) {
            // Each task is tested on its own, so one message can start several tasks.
            if (isExecutableTrigger(account, (TriggerGmail) (task.trigger), from, subject)) {
                LogUtil.d(TAG, "Gmail trigger task execute: " + task.name);
                task.execActions(mContext, trigerArg);
            }
        }

    }

    private boolean isExecutableTrigger(String receivedAccount,
                                        TriggerGmail trigger,
                                        String from,
                                        String subject) {
        if (!TextUtils.isEmpty(trigger.from) && !trigger.from.equals(from)) {
            LogUtil.d(TAG, "From is not matched: " + trigger.from + " <> " + from);
            return false;
        }
        if (!TextUtils.isEmpty(trigger.subject)) {
            // A message without a subject fails any non-empty subject condition; the stored method
            // name goes through Enum.valueOf, which throws IllegalArgumentException for an unknown
            // name.
            if (subject == null || !matchesSubject(subject, trigger.subject, TriggerGmail.ComparisonMethod.valueOf(trigger.subjectComparisonMethod))) {
                LogUtil.d(TAG, "Subject is not matched: " + trigger.subject + " <> " + subject);
                return false;
            }
        }

        return true;
    }

    /**
     * 受信したメールのSubjectが指定の件名にマッチするか判定する
     */
    private boolean matchesSubject(@NonNull String receivedSubject,
                                @NonNull String triggerSubject,
                                @NonNull TriggerGmail.ComparisonMethod comparisonMethod) {
        LogUtil.d(TAG, "[matchesSubject]"
                + " receivedSubject: " + receivedSubject
                + ", triggerSubject: " + triggerSubject
                + ", comparisonMethod: " + comparisonMethod);

        boolean matched = false;
        // With trigger "Invoice" and received "Invoice 42": MATCH_ALL is false, INCLUDE true,
        // FORWARD_MATCH true, BACKWARD_MATCH false. A constant with no case leaves matched false.
        switch (comparisonMethod){
            case MATCH_ALL:
                LogUtil.d(TAG, "[matchesSubject] MATCH_ALL");
                matched = receivedSubject.equals(triggerSubject);
                break;
            case INCLUDE:
                LogUtil.d(TAG, "[matchesSubject] INCLUDE");
                matched = receivedSubject.contains(triggerSubject);
                break;
            case FORWARD_MATCH:
                LogUtil.d(TAG, "[matchesSubject] FORWARD_MATCH");
                matched = receivedSubject.startsWith(triggerSubject);
                break;
            case BACKWARD_MATCH:
                LogUtil.d(TAG, "[matchesSubject] BACKWARD_MATCH");
                matched = receivedSubject.endsWith(triggerSubject);
                break;
        }

        return matched;
    }

}
