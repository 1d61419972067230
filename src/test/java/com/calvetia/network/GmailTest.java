package com.calvetia.network;

import static com.calvetia.AppUser.ok;
import static com.calvetia.AppUser.text;
import static com.calvetia.SavedTasks.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;

import com.calvetia.DeviceServices;
import com.calvetia.R;
import com.calvetia.TaskAddActivity_;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.fragment.dialog.ActionSelectDialog;
import com.calvetia.fragment.dialog.TriggerSelectDialog;
import com.calvetia.model.TaskManager;
import com.google.api.services.gmail.GmailScopes;

import localserver.GmailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A Gmail task with a mail action, made in the task editor after authorizing the account through
 * the Gmail dialogs, run by the Gmail update broadcast against the Gmail API replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class GmailTest {

    /**
     * The only account added, so it sits at index 1 of the account spinners, after the prompt at
     * index 0.
     */
    private static final String ACCOUNT = "taro@example.com";

    private GmailServer server;
    private TaskAddActivity_ editor;

    @Before
    public void setUp() throws Exception {
        server = new GmailServer();
        shadowOf(AccountManager.get(app())).addAccount(new Account(ACCOUNT, "com.google"));
        DeviceServices.register(app());
        editor = Robolectric.buildActivity(TaskAddActivity_.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the input dialog of the type picked in the editor's select dialog. */
    private DialogFragment pick(DialogFragment selectDialog, String key, int typeCode, String tag) {
        Bundle picked = new Bundle();
        picked.putInt(key, typeCode);
        // Plays the select dialog's callback; the bundle key and code name the trigger or action
        // type picked.
        editor.onItemClick(selectDialog, picked);
        // The input dialog is added by a fragment transaction, so it is found by tag only after
        // idling.
        idle();
        return (DialogFragment) editor.getFragmentManager().findFragmentByTag(tag);
    }

    /** Picks the account in the dialog's spinner and waits for the token check to end. */
    private void chooseAccount(DialogFragment dialog, int spinnerId, String scope) throws Exception {
        ((Spinner) dialog.getDialog().findViewById(spinnerId)).setSelection(1);
        // Picking the account starts an asynchronous token check; OK is pressed only once the
        // editor reports access to the scope.
        waitFor("access to " + scope, () -> editor.isAccessibleGoogleApi(scope));
    }

    private static void type(DialogFragment dialog, int id, String text) {
        ((EditText) dialog.getDialog().findViewById(id)).setText(text);
    }

    /** Makes and saves, in the editor, a Gmail task (from, subject) that forwards the mail. */
    private long saveGmailTask(String from, String subject) throws Exception {
        DialogFragment trigger = pick(new TriggerSelectDialog(), "triggerTypeCode",
                CalvetiaContent.Tasks.TriggerType.GMAIL.getCode(), "triggerInputDialog");
        // The trigger reads mail and so needs the read-only scope; the mail action below needs the
        // send scope.
        chooseAccount(trigger, R.id.dialog_trigger_gmail_account, GmailScopes.GMAIL_READONLY);
        type(trigger, R.id.dialog_trigger_gmail_from, from);
        type(trigger, R.id.dialog_trigger_gmail_subject, subject);
        ok(trigger);

        DialogFragment mail = pick(new ActionSelectDialog(), "actionTypeCode",
                CalvetiaContent.Action.ActionType.MAIL.getCode(), "actionInputDialog");
        chooseAccount(mail, R.id.dialog_action_mail_from, GmailScopes.GMAIL_SEND);
        type(mail, R.id.dialog_action_mail_to, "hanako@example.com");
        type(mail, R.id.dialog_action_mail_subject, "Fwd: {SUBJECT}");
        type(mail, R.id.dialog_action_mail_body, "From {FROM}");
        ok(mail);

        ((EditText) editor.findViewById(R.id.activity_task_add_name)).setText("Forward");
        editor.onClickMenuSave(null);
        // Each test starts from an empty store, so the one Gmail task is the one just saved.
        return new TaskManager(app()).getTasks(CalvetiaContent.Tasks.TriggerType.GMAIL).get(0).taskId;
    }

    /** A mail arrives in the account's mailbox and Gmail broadcasts its update. */
    private void receive(String from, String subject) {
        // Delivered before the broadcast so the run finds the mail when it reads the mailbox.
        server.deliver("From: " + from + "\r\nTo: " + ACCOUNT + "\r\nSubject: " + subject
                + "\r\n\r\nHello\r\n");
        // The account extra tells which mailbox changed.
        app().sendBroadcast(new Intent("com.android.mail.action.update_notification")
                .putExtra("account", ACCOUNT));
        idle();
    }

    @Test
    public void gmailTaskRunsOnAMatchingMailAndItsMailActionSendsAMail() throws Exception {
        long taskId = saveGmailTask("boss@example.com", "Report");

        receive("boss@example.com", "Report");

        // Log text is the status then the message: 0 with an empty message is a success.
        assertEquals("0 ", awaitLog(taskId));
        // Mail 0 is the one delivered; the forwarded mail, if sent, is mail 1.
        String sent = server.getMails().get(1);
        assertTrue(sent, sent.contains("From: " + ACCOUNT));
        assertTrue(sent, sent.contains("To: hanako@example.com"));
        assertTrue(sent, sent.contains("Subject: Fwd: Report"));
        assertTrue(sent, sent.contains("From boss@example.com"));
    }

    @Test
    public void mailActionLeftOnTheSenderPromptIsNotSet() throws Exception {
        DialogFragment mail = pick(new ActionSelectDialog(), "actionTypeCode",
                CalvetiaContent.Action.ActionType.MAIL.getCode(), "actionInputDialog");
        chooseAccount(mail, R.id.dialog_action_mail_from, GmailScopes.GMAIL_SEND);
        ((Spinner) mail.getDialog().findViewById(R.id.dialog_action_mail_from)).setSelection(0);
        type(mail, R.id.dialog_action_mail_to, "hanako@example.com");
        ok(mail);

        assertEquals(editor.getString(R.string.label_noselected),
                text(editor.findViewById(R.id.action1), R.id.card_actrigger_name));
    }

    @Test
    public void gmailTaskDoesNotRunForAnotherSender() throws Exception {
        long taskId = saveGmailTask("boss@example.com", "Report");

        receive("someone@example.com", "Report");
        // No run is expected, so there is nothing to wait on; the sleep gives a wrongful run time
        // to show up.
        Thread.sleep(3000);

        assertNull(log(taskId));
        // Only the delivered mail is there: nothing was sent.
        assertEquals(1, server.getMails().size());
    }

    @Test
    public void gmailTaskLogsAFailureWhenTheMailboxCannotBeRead() throws Exception {
        long taskId = saveGmailTask("boss@example.com", "Report");
        // With the server down the mailbox lookup fails, and the run logs status 1 with that
        // message.
        server.stop();

        receive("boss@example.com", "Report");

        assertEquals("1 Could not look up the address.", awaitLog(taskId));
    }

    @Test
    public void offlineAuthorizingTheAccountShowsTheNetworkWarning() throws Exception {
        goOffline();
        DialogFragment trigger = pick(new TriggerSelectDialog(), "triggerTypeCode",
                CalvetiaContent.Tasks.TriggerType.GMAIL.getCode(), "triggerInputDialog");

        ((Spinner) trigger.getDialog().findViewById(R.id.dialog_trigger_gmail_account)).setSelection(1);
        // Offline the account check fails; idling lets its warning dialog be shown.
        idle();

        assertEquals("No network connection.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
