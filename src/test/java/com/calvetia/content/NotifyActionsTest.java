package com.calvetia.content;

import static com.calvetia.SavedTasks.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.calvetia.NotificationDialogActivity;
import com.calvetia.R;
import com.calvetia.content.CalvetiaContent.Action.ActionType;
import com.calvetia.content.CalvetiaContent.Tasks.TriggerType;
import com.calvetia.model.TaskLogManager;
import com.calvetia.model.TaskManager;
import com.calvetia.service.AlarmActionService;
import com.calvetia.service.SpeechService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;
import java.util.Locale;
import java.util.Set;

/**
 * Actions that tell the user something: notification, dialog, alarm, speech, and the variables
 * replaced in their text.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyActionsTest {

    /**
     * The notification is posted under the task's id, with the task name as title and the action's
     * message as text.
     */
    @Test
    public void statusBarNotificationShowsTheTaskNameAndMessage() {
        ContentValues log = run("Tea", notification("Brew it"));

        assertEquals(0, (int) log.getAsInteger("status"));
        Notification n = posted(log.getAsInteger("task_id"));
        assertEquals("Tea", shadowOf(n).getContentTitle());
        assertEquals("Brew it", shadowOf(n).getContentText());
        // A notification action stored without a message runs too.
        assertEquals(0, (int) run("Tea", action(ActionType.NOTIFICATION, "type", 0,
                "sound_on", "0", "vibration_on", "0", "led_on", "0")).getAsInteger("status"));
        // Of the two log rows, as many as asked for are read.
        assertEquals(1, new TaskLogManager(app()).selectLogs(1).size());
    }

    @Test
    public void dialogTypeOpensTheDialogWithTitleAndMessage() {
        ContentValues log = run("Tea", action(ActionType.NOTIFICATION, "message", "Brew it", "type", 1,
                "sound_on", "0", "vibration_on", "0", "led_on", "0"));

        assertEquals(0, (int) log.getAsInteger("status"));
        // Android rejects a notification without a small icon (targetSdk > 22).
        assertNotNull(posted(log.getAsInteger("task_id")).getSmallIcon());
        // The dialog type also starts the dialog activity, which must show the task name and
        // message from its start intent.
        Intent started = shadowOf(app()).getNextStartedActivity();
        NotificationDialogActivity dialog = Robolectric.buildActivity(NotificationDialogActivity.class, started)
                .setup().get();
        assertEquals("Tea", ((TextView) dialog.findViewById(R.id.activity_notification_dialog_taskname)).getText().toString());
        assertEquals("Brew it", ((TextView) dialog.findViewById(R.id.activity_notification_dialog_message)).getText().toString());
    }

    @Test
    public void alarmRingsOnTheAlarmStreamWithVibrationUntilItsNotificationStopsIt() throws Exception {
        // The phone's alarm sound, one second long.
        Uri alarm = Settings.System.DEFAULT_ALARM_ALERT_URI;
        // Registers a one-second length for this URI so the shadow player has media info to
        // prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), alarm), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ContentValues log = run("Wake", action(ActionType.ALARM, "title", "Alarm",
                "ringtone_uri", alarm.toString(), "volume", 5,
                "vibration", "1", "time_ms", 60000L));

        assertEquals(0, (int) log.getAsInteger("status"));
        // The alarm notification is posted under the fixed id 19999, not the task's id.
        Notification n = posted(19999);
        // The title is the alarm title string, " / ", then the task name.
        assertEquals(app().getString(R.string.title_alarm) + " / Wake", shadowOf(n).getContentTitle());
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(AlarmActionService.class.getName(), start.getComponent().getClassName());

        // The service is driven by hand: create, then the start intent the action sent.
        ServiceController<AlarmActionService> service = Robolectric.buildService(AlarmActionService.class, start);
        service.create().startCommand(0, 1);
        AudioManager am = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        // The ringing runs on another thread, so the test polls until the alarm stream is at 5 and
        // the vibrator runs.
        waitFor("the alarm ringing",
                () -> am.getStreamVolume(AudioManager.STREAM_ALARM) == 5 && shadowOf(vibrator).isVibrating());

        // The notification's saved intent is sent back to the service, and it must stop the
        // ringing and stop the service itself.
        service.withIntent(shadowOf(n.contentIntent).getSavedIntent()).startCommand(0, 2);
        waitFor("the alarm stopping", () -> shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void anAlarmStartedWhileOneRingsTakesItsPlaceAndTheVolumeComesBack() throws Exception {
        Uri alarm = Settings.System.DEFAULT_ALARM_ALERT_URI;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), alarm), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioManager am = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // Level 2 before any alarm is the one the alarms must give back when both are done.
        am.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
        run("Wake", action(ActionType.ALARM, "title", "Alarm", "ringtone_uri", alarm.toString(), "volume", 5,
                "vibration", "0", "time_ms", 60000L));
        // The second alarm lasts 2000 ms, so its ringing ends within the test.
        run("Wake again", action(ActionType.ALARM, "title", "Alarm", "ringtone_uri", alarm.toString(), "volume", 6,
                "vibration", "0", "time_ms", 2000L));
        Intent first = shadowOf(app()).getNextStartedService();
        Intent second = shadowOf(app()).getNextStartedService();
        // Threads already running, so only those the alarms start are waited for below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();

        ServiceController<AlarmActionService> service = Robolectric.buildService(AlarmActionService.class, first);
        service.create().startCommand(0, 1);
        waitFor("the first alarm ringing", () -> am.getStreamVolume(AudioManager.STREAM_ALARM) == 5);
        service.withIntent(second).startCommand(0, 2);
        // The second alarm takes the first one's place; the first one's ending must not stop the
        // service that now rings the second.
        assertFalse("the first alarm's end stops the service", shadowOf(service.get()).isStoppedBySelf());
        waitFor("the second alarm ringing", () -> am.getStreamVolume(AudioManager.STREAM_ALARM) == 6);
        // once every ringing thread has ended, the volume is the one from before the first alarm
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Unnamed Java threads are called "Thread-" plus a number; joining them waits for the
            // ringing threads to end, up to 10 s each.
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(10000);
            }
        }
        // Had the second alarm restored the level it found (5), this would read 5; it must be the
        // 2 from before the first alarm.
        assertEquals(2, am.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void speechStartsTheSpeechServiceWhichSpeaksTheText() {
        ContentValues log = run("Talk", action(ActionType.SPEECH, "lang", "en", "text", "Hello", "speech_rate", 3));

        assertEquals(0, (int) log.getAsInteger("status"));
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(SpeechService.class.getName(), start.getComponent().getClassName());
        assertEquals(3, start.getIntExtra("speech_rate", 0));
        // handleIntent runs the service's intent handling on this thread.
        Robolectric.buildIntentService(SpeechService.class, start).create().handleIntent();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS); // the engine is ready
        assertEquals("Hello", tts.getLastSpokenText());
        assertEquals(Locale.ENGLISH, tts.getCurrentLanguage());
        idle(); // the engine has spoken
        assertTrue("the engine is shut down", tts.isShutdown());
    }

    @Test
    public void builtinVariablesAreReplacedInTheMessage() {
        // {YEAR} is filled in from the current calendar year when the action runs.
        ContentValues log = run("Date", notification("Year {YEAR}"));

        assertEquals("Year " + Calendar.getInstance().get(Calendar.YEAR),
                shadowOf(posted(log.getAsInteger("task_id"))).getContentText());
    }

    @Test
    public void triggerVariablesAreReplacedInTheMessageAndKeepTheirOrder() throws Exception {
        // The SMS variables come from the Bundle passed to execActions, not from a received
        // message.
        long taskId = add(task("Sms", new TriggerSms(), notification("{FROM_PHONE_NUMBER}: {BODY}")));
        Bundle vars = new Bundle();
        vars.putString("FROM_PHONE_NUMBER", "5551234");
        vars.putString("BODY", "hi");

        // Each run posts under the task id, replacing the previous notification, so posted() sees
        // the latest text.
        new TaskManager(app()).getTask(taskId).execActions(app(), vars);

        assertEquals("5551234: hi", shadowOf(posted((int) taskId)).getContentText());
        // Trigger data without the body: {BODY} stays as written.
        vars.remove("BODY");
        new TaskManager(app()).getTask(taskId).execActions(app(), vars);
        assertEquals("5551234: {BODY}", shadowOf(posted((int) taskId)).getContentText());
        // A body that holds its own placeholder is put in once (the run ends).
        vars.putString("BODY", "{BODY}?");
        // Runs on a daemon thread with a 10 s join: if the inserted "{BODY}" were replaced again
        // and again, the assert below fails instead of the test hanging.
        Thread run = new Thread(() -> new TaskManager(app()).getTask(taskId).execActions(app(), vars));
        run.setDaemon(true);
        run.start();
        run.join(10000);
        assertEquals("5551234: {BODY}?", shadowOf(posted((int) taskId)).getContentText());
        // The editor pairs these names index for index with their descriptions.
        assertEquals("FROM_PHONE_NUMBER", TriggerType.SMS.getVariables()[0]);
    }

    @Test
    public void soundPlaysItsFileUntilAStopActionStopsIt() {
        Uri song = Uri.parse("file:///sdcard/Music/song.mp3");
        // A 60-second file, so it is still playing when checked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), song), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // Catches the player the start action creates, so the stop can be checked on that same
        // object.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device
            player[0] = mp;
        });

        assertEquals(0, (int) run("Play", action(ActionType.SOUND, "OPERATION", "start",
                "filepath", song.toString())).getAsInteger("status"));
        MediaPlayer playing = player[0];
        assertTrue(playing.isPlaying());
        // The stop runs as a separate task naming the same file and must reach the player the
        // start created.
        assertEquals(0, (int) run("Quiet", action(ActionType.SOUND, "OPERATION", "stop",
                "filepath", song.toString())).getAsInteger("status"));
        assertFalse(playing.isPlaying());
    }
}
