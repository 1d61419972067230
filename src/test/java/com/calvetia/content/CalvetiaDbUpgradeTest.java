package com.calvetia.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.calvetia.content.CalvetiaContent.Tasks.State;
import com.calvetia.content.CalvetiaContent.Tasks.TriggerType;
import com.calvetia.model.TaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** A database of an older version of the app, opened by this one. */
@RunWith(RobolectricTestRunner.class)
public class CalvetiaDbUpgradeTest {

    /**
     * Version 17's tables, as the upgrade steps to 18-21 read them: a trigger table and an action
     * table per type, each row pointing to its task.
     */
    private static final String[] VERSION_17_TABLES = {
            "task (_id integer primary key autoincrement, name text not null, description text,"
                    + " trigger integer not null, state integer not null, repeat text)",
            "task_log (_id integer primary key autoincrement, task_id integer not null, datetime integer not null,"
                    + " trigger_type integer not null, message text, task_name text, status text, action_1 text,"
                    + " action_2 text, action_3 text)",
            "system (_id integer primary key autoincrement, key text not null, value text not null)",
            "wifi (_id integer primary key autoincrement, task_id integer, to_off text, to_on text, ssid text)",
            "calendar (_id integer primary key autoincrement, task_id integer, month text, weekday text, day text,"
                    + " hour text, minute text)",
            "location (_id integer primary key autoincrement, task_id integer, latitude text, longitude text,"
                    + " distance integer, entering text, exiting text, map_image_filename text)",
            "battery (_id integer primary key autoincrement, task_id integer, level integer, status integer,"
                    + " temperature real)",
            "power (_id integer primary key autoincrement, task_id integer, connect text)",
            "screen (_id integer primary key autoincrement, task_id integer, light text)",
            "headset (_id integer primary key autoincrement, task_id integer, connect text, disconnect text,"
                    + " microphone text)",
            "boot (_id integer primary key autoincrement, task_id integer)",
            "alarm (_id integer primary key autoincrement, task_id integer, title text, ringtone_uri text,"
                    + " volume integer, vibration text, time_ms integer)",
            "settings (_id integer primary key autoincrement, task_id integer, name text, value text)",
            "apps (_id integer primary key autoincrement, task_id integer, label text, packageName text)",
            "notification (_id integer primary key autoincrement, task_id integer, message text, sound_on text,"
                    + " vibration_on text, led_on text, type integer)",
            "kill (_id integer primary key autoincrement, task_id integer, label text, packageName text)",
            "mail (_id integer primary key autoincrement, task_id integer, send_from text, send_to text,"
                    + " subject text, body text, send_cc text)",
            "camera (_id integer primary key autoincrement, task_id integer, facing integer, width integer,"
                    + " height integer)",
            "wallpaper (_id integer primary key autoincrement, task_id integer, image_uri text)",
            "recording (_id integer primary key autoincrement, task_id integer, rec_time_sec integer)",
            "sms (_id integer primary key autoincrement, task_id integer, dest_phone_num text, message text)",
    };

    /**
     * Builds a version 17 file by hand, then lets the app open it, so every upgrade step from 17
     * to 21 runs against real rows.
     */
    @Test
    public void version17DatabaseOpensAsVersion21WithItsTasksTriggersAndActions() {
        Application app = RuntimeEnvironment.getApplication();
        // Same name as the app's database, so TaskManager opens this file instead of creating a
        // new one with the sample task.
        File path = app.getDatabasePath("calvetia.db");
        // The databases directory may not exist yet in a new test environment.
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        for (String table : VERSION_17_TABLES) {
            old.execSQL("create table " + table);
        }
        // The calendar trigger keeps its 24 hours as "0"/"1" flags joined by commas; only hour 7
        // is set, giving "0,0,0,0,0,0,0,1,0,...,0".
        String[] hours = new String[24];
        Arrays.fill(hours, "0");
        hours[7] = "1";
        // Trigger 2 with state 1 must come out as the WIFI trigger type and State.START; task 2's
        // trigger 0 with state 0 as a calendar trigger and State.STOP.
        old.execSQL("insert into task (_id, name, trigger, state, repeat) values (1, 'Office Wi-Fi', 2, 1, '1')");
        // Version 17 kept booleans as text "0"/"1"; the upgraded trigger must read "1" as toOn
        // true.
        old.execSQL("insert into wifi (task_id, to_off, to_on, ssid) values (1, '0', '1', 'office')");
        old.execSQL("insert into apps (task_id, label, packageName) values (1, 'Mail', 'com.example.mail')");
        old.execSQL("insert into task (_id, name, trigger, state, repeat) values (2, 'Morning alarm', 0, 0, '0')");
        // The joined hour list goes in as a bound argument.
        old.execSQL("insert into calendar (task_id, month, weekday, day, hour, minute) values (2, '', '', '', ?, '1')",
                new Object[] {String.join(",", hours)});
        old.execSQL("insert into notification (task_id, message, sound_on, vibration_on, led_on, type)"
                + " values (2, 'Wake up', '1', '0', '0', 0)");
        // Inserted after the notification, yet expected first among the upgraded task's actions.
        old.execSQL("insert into alarm (task_id, title, ringtone_uri, volume, vibration, time_ms)"
                + " values (2, 'Alarm', 'content://settings/system/alarm_alert', 5, '1', 60000)");
        // The stored version decides which upgrade steps run on the next open.
        old.setVersion(17);
        // Closed so that TaskManager can open the same file.
        old.close();

        // Opening through TaskManager runs the upgrade from 17 to 21.
        TaskManager taskManager = new TaskManager(app);
        List<Task> tasks = taskManager.getTasks();

        // Exactly the two old tasks: no sample task is added to an upgraded database.
        assertEquals(2, tasks.size());
        Task wifi = tasks.get(0);
        assertEquals("Office Wi-Fi", wifi.name);
        assertEquals(State.START, wifi.state);
        assertEquals(TriggerType.WIFI, wifi.triggerType);
        assertEquals("office", ((TriggerWifi) wifi.trigger).ssid);
        assertTrue(((TriggerWifi) wifi.trigger).toOn);
        assertEquals("com.example.mail", ((AppsAction) wifi.actions.get(0)).packageName);
        Task alarm = tasks.get(1);
        assertEquals("Morning alarm", alarm.name);
        assertEquals(State.STOP, alarm.state);
        assertEquals("1", ((TriggerCalendar) alarm.trigger).hour[7]);
        assertEquals(2, alarm.actions.size());
        assertEquals(60000, ((AlarmAction) alarm.actions.get(0)).timeMs);
        assertEquals("Wake up", ((NotificationAction) alarm.actions.get(1)).message);
        // The widget task and limit lookups must work on the upgraded file and find nothing for
        // the old tasks.
        assertEquals(0, taskManager.getWidgetTasks().size());
        assertEquals(0, taskManager.getLimits(1).size());
        // Reopened read-only to read the stored version straight from the file.
        assertEquals(21, SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY).getVersion());
    }
}
