package com.calvetia.content;

import static com.calvetia.SavedTasks.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.telephony.SmsManager;

import com.calvetia.content.CalvetiaContent.Action.ActionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Actions that use the phone: SMS, telephone.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneActionsTest {

    @Test
    public void smsIsSentAndItsSentResultUpdatesTheLog() throws Exception {
        // The log is written when the message is handed to SmsManager, so its status is 0 before
        // any sent result comes back.
        ContentValues log = run("Text", action(ActionType.SMS, "dest_phone_num", "5551234", "message", "On my way"));

        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5551234", sms.getDestinationAddress());
        assertEquals("On my way", sms.getText());
        assertEquals(0, (int) log.getAsInteger("status"));

        // Sending the sent PendingIntent with an error code plays the radio's report; idle() then
        // lets its receiver rewrite the same task's log.
        sms.getSentIntent().send(SmsManager.RESULT_ERROR_RADIO_OFF); // the radio reports the send failed
        idle();

        log = log(log.getAsLong("task_id"));
        assertEquals(1, (int) log.getAsInteger("status"));
        assertEquals("Radio off", log.getAsString("message"));
    }

    @Test
    public void telephoneCallsTheNumber() {
        // With no_call false the action is expected to start ACTION_CALL on the number.
        ContentValues log = run("Call", action(ActionType.TELEPHONE, "contact_name", "Mum",
                "phone_number", "5551234", "no_call", false));

        assertEquals(0, (int) log.getAsInteger("status"));
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, started.getAction());
        assertEquals("tel:5551234", started.getDataString());
    }
}
