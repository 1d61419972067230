/*
 * Sends one email through the Gmail API on behalf of the device account named in sendFrom. exec
 * first checks the network, then builds an OAuth2 credential limited to the send scope and a Gmail
 * client, and passes the fields to GmailApiHelper.sendMessage. No exception leaves exec: every
 * failure becomes a FAILED ActionResponse with a localized message chosen by exception type. The
 * fields are filled by Gson from the keys declared below, and subject and body carry @Variable.
 */
package com.calvetia.content;

import android.content.Context;
import android.util.Log;

import com.calvetia.R;
import com.calvetia.annotation.TaskAction;
import com.calvetia.annotation.Variable;
import com.calvetia.fragment.dialog.MailActionInputDialog;
import com.calvetia.helper.GmailApiHelper;
import com.calvetia.util.LogUtil;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.GmailScopes;
import com.google.gson.annotations.SerializedName;
import com.m2.util.AndroidUtil;

import java.util.Arrays;

import javax.mail.AuthenticationFailedException;

/**
 * メール送信アクションコンテント
 */
@TaskAction(actionType = CalvetiaContent.Action.ActionType.MAIL
        , dialogClass = MailActionInputDialog.class)
public class MailAction extends Action {

    // [PUBLIC PROPERTIES]-------------------------------------------------------------------------
    /** 送信元 */
    @SerializedName(SEND_FROM)
    public String sendFrom;

    /** 送信先 */
    @SerializedName(SEND_TO)
    public String sendTo;

    /** CC */
    @SerializedName(SEND_CC)
    public String sendCc;

    /** 件名 */
    @Variable
    @SerializedName(SUBJECT)
    public String subject;

    /** 本文 */
    @Variable
    @SerializedName(BODY)
    public String body;

    public static final String TAG = MailAction.class.getSimpleName();

    /** 送信元 */
    public static final String SEND_FROM = "send_from";
    /** 送信先 */
    public static final String SEND_TO = "send_to";
    /** CC */
    public static final String SEND_CC = "send_cc";

    /** 件名 */
    public static final String SUBJECT = "subject";
    /** 本文 */
    public static final String BODY = "body";

    public static final String PASSWORD = "password";

    @Override
    public ActionResponse exec(Context context) {
        LogUtil.d(TAG, "[exec] sendFrom: " + sendFrom);
        LogUtil.d(TAG, "[exec] sendTo: " + sendTo);
        LogUtil.d(TAG, "[exec] sendCc: " + sendCc);
        LogUtil.d(TAG, "[exec] subject: " + subject);
        LogUtil.d(TAG, "[exec] body: " + body);

        // Returned unchanged when the mail is sent; only the failure paths below set status and
        // errorMessage.
        ActionResponse response = new ActionResponse();

        // Checked before any credential or client is built, so an offline run fails at once with
        // the network message and never calls the API.
        if (!AndroidUtil.isNetworkConnected(context)) {
            Log.e("Calvetia", "Network is disconnected.");

            response.status = ActionResponse.FAILED;
            response.errorMessage = context.getString(R.string.task_err_mail_network_not_connect);
        } else {

            // The token is requested only for the GMAIL_SEND scope, and the credential gets an
            // exponential back-off policy.
            GoogleAccountCredential mCredential = GoogleAccountCredential.usingOAuth2(
                    context, Arrays.asList(new String[]{GmailScopes.GMAIL_SEND}))
                    .setBackOff(new ExponentialBackOff());
            // sendFrom is both the From address and the device account whose token is used, so it
            // must name an account on the device.
            mCredential.setSelectedAccountName(sendFrom);

            // The API root URL comes from a string resource instead of the library default, and
            // the application name sent is the package name.
            Gmail mService = new com.google.api.services.gmail.Gmail.Builder(
                    AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(),
                    mCredential)
                    .setApplicationName(context.getPackageName())
                    .setRootUrl(context.getString(R.string.gmail_api_root_url))
                    .build();

            try {
                // Arguments follow the helper's order: sender, subject, recipient, CC, body.
                GmailApiHelper.sendMessage(mService, sendFrom, subject, sendTo, sendCc, body);
            } catch (Exception e) {
                Log.e("Calvetia", "error message: " + e.getMessage());
                response.status = ActionResponse.FAILED;

                // The exception type picks the message: authentication failure, a user-recoverable
                // auth error that needs the user to grant permission, or a generic send failure
                // for anything else.
                if (e instanceof AuthenticationFailedException) {
                    response.errorMessage = context.getString(R.string.task_err_mail_authentication_failed);
                } else if (e instanceof UserRecoverableAuthIOException) {
                    response.errorMessage = context.getString(R.string.task_err_mail_need_permission);
                } else {
                    response.errorMessage = context.getString(R.string.task_err_mail_send_failed);
                }


            }
        }

        return response;
    }
}
