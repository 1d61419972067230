/*
 * Migrates the app's SQLite schema one version at a time: each public static upgradeVerN takes the
 * open database and the version being upgraded from, and applies the change that version
 * introduced. The simple steps add columns or create empty tables. upgradeVer18 and upgradeVer19
 * move data. upgradeVer18 reads each per-type action table into Action objects, drops it and
 * reinserts everything into one generic action table. upgradeVer19 turns rows of the per-type
 * trigger tables into JSON stored on each task through updateTaskByUpgrade19. Throughout,
 * oldVersion decides which tables and columns are read, because an older database lacks the ones
 * added later.
 */
package com.calvetia.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.calvetia.util.LogUtil;
import com.m2.enums.Flg;

import java.util.ArrayList;
import java.util.List;

/**
 * CalvetiaContent.java の DB upgrace 関数を助けるヘルパークラス
 */
public class CalvetiaDbUpgradeHelper {
    /**
     * Tag for the LogUtil.d calls; the Log.i calls in this class use the fixed tag "Calvetia"
     * instead.
     */
    public static final String TAG = CalvetiaDbUpgradeHelper.class.getSimpleName();

    /**
     * Leaves each task with rows only in the trigger table that matches its trigger type, deleting
     * its rows from the other three of wifi, power, battery and calendar. For example, a task with
     * _id 5 whose trigger maps to WIFI loses its calendar, power and battery rows and keeps its
     * wifi rows; a type outside these four falls to default and keeps everything.
     */
    public static void upgradeVer6(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Reads every column of every task; only _id and trigger are used below.
        Cursor c = db.query("task", null, null, null, null, null, null);
        // With no tasks, no transaction is opened and the method only closes the cursor.
        if (0 < c.getCount()) {
            String sqlWifi = "delete from wifi where task_id = ?";
            String sqlPower = "delete from power where task_id = ?";
            String sqlBatery = "delete from battery where task_id= ?";
            String sqlCalendar = "delete from calendar where task_id = ?";
            // All deletes for all tasks run in one transaction, committed together when
            // setTransactionSuccessful is followed by endTransaction.
            db.beginTransaction();
            while (c.moveToNext()) {
                // _id is read as an int and widened to long, then bound as the single ? argument
                // of whichever delete statements run.
                long taskId = c.getInt(c.getColumnIndex("_id"));
                int trigger = c.getInt(c.getColumnIndex("trigger"));
                Object[] bind = {taskId};
                // The resolved trigger type picks which three delete statements run below.
                CalvetiaContent.Tasks.TriggerType triggerType = CalvetiaContent.Tasks.TriggerType.fromCode(trigger);
                switch (triggerType) {
                    case CALENDAR:
                        db.execSQL(sqlWifi, bind);
                        db.execSQL(sqlPower, bind);
                        db.execSQL(sqlBatery, bind);
                        break;
                    case WIFI:
                        db.execSQL(sqlCalendar, bind);
                        db.execSQL(sqlPower, bind);
                        db.execSQL(sqlBatery, bind);
                        break;
                    case POWER:
                        db.execSQL(sqlCalendar, bind);
                        db.execSQL(sqlWifi, bind);
                        db.execSQL(sqlBatery, bind);
                        break;
                    case BATTERY:
                        db.execSQL(sqlCalendar, bind);
                        db.execSQL(sqlWifi, bind);
                        db.execSQL(sqlPower, bind);
                        break;
                    // Any other trigger type deletes nothing for this task.
                    default:
                        break;
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        // The cursor is closed whether or not any rows were found.
        if (null != c && false == c.isClosed()) {
            c.close();
        }
    }

    /**
     * Empties task_log before adding the five text columns, so the table keeps no earlier rows
     * whose new columns would be NULL; delete with a null where clause removes every row.
     */
    public static void upgradeVer10(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.delete("task_log", null, null);
        db.execSQL("alter table task_log add task_name text");
        db.execSQL("alter table task_log add status text");
        db.execSQL("alter table task_log add action_1 text");
        db.execSQL("alter table task_log add action_2 text");
        db.execSQL("alter table task_log add action_3 text");

    }

    /**
     * Adds a nullable description column to task; existing tasks get NULL there.
     */
    public static void upgradeVer16(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("Calvetia", "[upgradeVer16]");
        String sql = "alter table task add description text;";
        LogUtil.d(TAG, "[onUpgrade] sql exec -> " + sql);
        db.execSQL(sql);
    }

    /**
     * Each block below follows the same order: query the old table, build one Action subclass per
     * row, close the cursor, then drop the table, even when it had no rows. Alarm, settings, apps
     * and notification are always migrated. Kill, mail, camera, wallpaper, recording and sms are
     * migrated only when oldVersion reaches 3, 6, 5, 9, 14 and 15 respectively, so an upgrade from
     * version 5 migrates kill and camera but not mail. The collected actions are then written into
     * the new action table.
     */
    public static void upgradeVer18(SQLiteDatabase db, int oldVersion, int newVersion) {
        // action データの移行
        // 前提として、タスクにはアクションが 1 種類しか登録されていない
        Log.i("Calvetia", "database upgrade, target version under 18.");

        // Collects actions from every table in read order, alarm first and sms last; the final
        // inserts follow this order, so the new _id values do too.
        List<Action> actions = new ArrayList<Action>();

        Cursor curAlarm = null;
        LogUtil.d(TAG, "[onUpgrade] migration table alarm");
        curAlarm = db.query("alarm", null, null, null, null, null, null);
        if (null != curAlarm && 0 < curAlarm.getCount()) {
            while (curAlarm.moveToNext()) {
                AlarmAction action = new AlarmAction();
                // Each row's task_id is kept, so the action stays linked to its task after the
                // move.
                action.taskId = curAlarm.getLong(curAlarm.getColumnIndex("task_id"));
                action.title = curAlarm.getString(curAlarm.getColumnIndex("title"));
                action.ringtoneUri = curAlarm.getString(curAlarm
                        .getColumnIndex("ringtone_uri"));
                action.volume = curAlarm.getInt(curAlarm.getColumnIndex("volume"));
                action.vibration = curAlarm.getString(curAlarm.getColumnIndex("vibration"));
                // time_ms is read only for databases at version 13 or later; older ones leave
                // timeMs at its field default.
                if (13 <= oldVersion) {
                    action.timeMs = curAlarm.getInt(curAlarm.getColumnIndex("time_ms"));
                }
                actions.add(action);
            }
        }
        if (null != curAlarm && false == curAlarm.isClosed()) {
            curAlarm.close();
        }
        // The table is dropped only after its rows are copied into actions and the cursor is
        // closed.
        db.execSQL("drop table alarm;");

        Cursor curSetings = null;
        LogUtil.d(TAG, "[onUpgrade] migration table settings");
        curSetings = db.query("settings", null, null, null, null, null, null);
        if (null != curSetings && 0 < curSetings.getCount()) {
            while (curSetings.moveToNext()) {
                SettingsAction action = new SettingsAction();
                action.taskId = curSetings.getLong(curSetings.getColumnIndex("task_id"));
                action.name = curSetings.getString(curSetings.getColumnIndex("name"));
                action.value = curSetings.getString(curSetings.getColumnIndex("value"));
                actions.add(action);
            }
        }
        if (null != curSetings && false == curSetings.isClosed()) {
            curSetings.close();
        }
        db.execSQL("drop table settings;");

        Cursor curApps = null;
        LogUtil.d(TAG, "[onUpgrade] migration table apps");
        curApps = db.query("apps", null, null, null, null, null, null);
        if (null != curApps && 0 < curApps.getCount()) {
            while (curApps.moveToNext()) {
                AppsAction action = new AppsAction();
                action.taskId = curApps.getLong(curApps.getColumnIndex("task_id"));
                action.label = curApps.getString(curApps.getColumnIndex("label"));
                // The apps and kill tables both map label and packageName; only the Action
                // subclass differs between them.
                action.packageName = curApps.getString(curApps.getColumnIndex("packageName"));
                actions.add(action);
            }
        }
        if (null != curApps && false == curApps.isClosed()) {
            curApps.close();
        }
        db.execSQL("drop table apps;");

        Cursor curNotif = null;
        LogUtil.d(TAG, "[onUpgrade] migration table notification");
        curNotif = db.query("notification", null, null, null, null, null, null);
        if (null != curNotif && 0 < curNotif.getCount()) {
            while (curNotif.moveToNext()) {
                NotificationAction action = new NotificationAction();
                action.taskId = curNotif.getLong(curNotif.getColumnIndex("task_id"));
                action.message = curNotif.getString(curNotif.getColumnIndex("message"));
                action.soundOn = curNotif.getString(curNotif.getColumnIndex("sound_on"));
                action.vibrationOn = curNotif.getString(curNotif
                        .getColumnIndex("vibration_on"));
                action.ledOn = curNotif.getString(curNotif.getColumnIndex("led_on"));
                // type is read only from version 10 on; earlier databases leave it at the field
                // default.
                if (10 <= oldVersion) {
                    action.type = curNotif.getInt(curNotif.getColumnIndex("type"));
                }
                actions.add(action);
            }
        }
        if (null != curNotif && false == curNotif.isClosed()) {
            curNotif.close();
        }
        db.execSQL("drop table notification;");

        Cursor curKill = null;
        LogUtil.d(TAG, "[onUpgrade] migration table kill");
        // Below version 3 the kill table is neither read nor dropped.
        if (3 <= oldVersion) {
            curKill = db.query("kill", null, null, null, null, null, null);
            if (null != curKill && 0 < curKill.getCount()) {
                while (curKill.moveToNext()) {
                    KillAction action = new KillAction();
                    action.taskId = curKill.getLong(curKill.getColumnIndex("task_id"));
                    action.label = curKill.getString(curKill.getColumnIndex("label"));
                    action.packageName = curKill
                            .getString(curKill.getColumnIndex("packageName"));
                    actions.add(action);
                }
            }
            if (null != curKill && false == curKill.isClosed()) {
                curKill.close();
            }
            db.execSQL("drop table kill;");
        }

        Cursor curMail = null;
        LogUtil.d(TAG, "[onUpgrade] migration table mail");
        if (6 <= oldVersion) {
            curMail = db.query("mail", null, null, null, null, null, null);
            if (null != curMail && 0 < curMail.getCount()) {
                while (curMail.moveToNext()) {
                    MailAction action = new MailAction();
                    action.taskId = curMail.getLong(curMail.getColumnIndex("task_id"));
                    action.sendFrom = curMail.getString(curMail.getColumnIndex("send_from"));
                    action.sendTo = curMail.getString(curMail.getColumnIndex("send_to"));
                    action.subject = curMail.getString(curMail.getColumnIndex("subject"));
                    action.body = curMail.getString(curMail.getColumnIndex("body"));
                    // send_cc is read only from version 12 on, so an upgrade from version 11
                    // migrates mail without a Cc value.
                    if (12 <= oldVersion) {
                        action.sendCc = curMail.getString(curMail.getColumnIndex("send_cc"));
                    }
                    actions.add(action);
                }
            }
            if (null != curMail && false == curMail.isClosed()) {
                curMail.close();
            }
            db.execSQL("drop table mail;");
        }

        Cursor curCamera = null;
        LogUtil.d(TAG, "[onUpgrade] migration table camera");
        if (5 <= oldVersion) {
            curCamera = db.query("camera", null, null, null, null, null, null);
            if (null != curCamera && 0 < curCamera.getCount()) {
                while (curCamera.moveToNext()) {
                    CameraAction action = new CameraAction();
                    action.taskId = curCamera.getLong(curCamera.getColumnIndex("task_id"));
                    action.facing = curCamera.getInt(curCamera.getColumnIndex("facing"));
                    action.width = curCamera.getInt(curCamera.getColumnIndex("width"));
                    action.height = curCamera.getInt(curCamera.getColumnIndex("height"));
                    actions.add(action);
                }
            }
            if (null != curCamera && false == curCamera.isClosed()) {
                curCamera.close();
            }
            db.execSQL("drop table camera;");
        }

        Cursor curWallpater = null;
        LogUtil.d(TAG, "[onUpgrade] migration table wallpaper");
        if (9 <= oldVersion) {
            curWallpater = db.query("wallpaper", null, null, null, null, null, null);
            if (null != curWallpater && 0 < curWallpater.getCount()) {
                while (curWallpater.moveToNext()) {
                    WallpaperAction action = new WallpaperAction();
                    action.taskId = curWallpater
                            .getLong(curWallpater.getColumnIndex("task_id"));
                    action.imageUri = curWallpater.getString(curWallpater
                            .getColumnIndex("image_uri"));
                    actions.add(action);
                }
            }
            if (null != curWallpater && false == curWallpater.isClosed()) {
                curWallpater.close();
            }
            db.execSQL("drop table wallpaper;");
        }

        Cursor curRecording = null;
        LogUtil.d(TAG, "[onUpgrade] migration table recording");
        if (14 <= oldVersion) {
            curRecording = db.query("recording", null, null, null, null, null, null);
            if (null != curRecording && 0 < curRecording.getCount()) {
                while (curRecording.moveToNext()) {
                    RecordingAction action = new RecordingAction();
                    action.taskId = curRecording.getLong(curRecording
                            .getColumnIndex("task_id"));
                    action.recTimeSec = curRecording.getInt(curRecording
                            .getColumnIndex("rec_time_sec"));
                    actions.add(action);
                }
            }
            if (null != curRecording && false == curRecording.isClosed()) {
                curRecording.close();
            }
            db.execSQL("drop table recording;");
        }

        Cursor curSms = null;
        LogUtil.d(TAG, "[onUpgrade] migration table sms");
        if (15 <= oldVersion) {
            curSms = db.query("sms", null, null, null, null, null, null);
            if (null != curSms && 0 < curSms.getCount()) {
                while (curSms.moveToNext()) {
                    SmsAction action = new SmsAction();
                    action.taskId = curSms.getLong(curSms.getColumnIndex("task_id"));
                    action.destPhoneNum = curSms.getString(curSms
                            .getColumnIndex("dest_phone_num"));
                    action.message = curSms.getString(curSms.getColumnIndex("message"));
                    actions.add(action);
                }
            }
            if (null != curSms && false == curSms.isClosed()) {
                curSms.close();
            }
            db.execSQL("drop table sms;");
        }

        // The table is created only after every old action table has been dropped; each inserted
        // row's columns come from the ContentValues returned by the migrated object's getValues().
        db.execSQL("create table action ("
                + "_id integer primary key autoincrement,"
                + "task_id integer not null,"
                + "type text not null,"
                + "data text"
                + ");");

        // All inserts share one transaction; SQLiteDatabase.insert returns -1 instead of throwing
        // when a row fails, so such a row is skipped without ending the loop.
        db.beginTransaction();
        for (Action action : actions) {
            db.insert("action", null, action.getValues());
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Adds trigger_data to task and fills it from the per-type trigger tables: each block reads
     * one table, builds the matching Trigger object from a row and writes its toJson() string to
     * the task with that task_id. The old trigger tables are left in place. Blocks run in the
     * order wifi, calendar, location, battery, power, screen, headset, boot, and each write
     * replaces the previous value. A task with rows in both wifi and battery therefore ends up
     * holding the battery JSON, and within one table the last row read for a task wins.
     */
    public static void upgradeVer19(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.i("Calvetia", "[upgradeVer19]");
        // The column must exist before updateTaskByUpgrade19 writes to it; not null with a default
        // lets existing rows take the default.
        db.execSQL("alter table task add trigger_data text not null default '';");

        LogUtil.d(TAG, "[onUpgrade] migration table wifi");
        Cursor c = null;
        // try/finally closes the cursor even if reading a row or an update throws, before the
        // exception leaves the method.
        try {
            c = db.query("wifi", null, null, null, null, null, null);
            if (null != c && 0 < c.getCount()) {
                while (c.moveToNext()) {
                    long taskId = c.getLong(c.getColumnIndex("task_id"));
                    String toOff = c.getString(c.getColumnIndex("to_off"));
                    String toOn = c.getString(c.getColumnIndex("to_on"));
                    String ssid = null;
                    // ssid is read only from version 4 on; for older databases it stays null in
                    // the trigger.
                    if (4 <= oldVersion) {
                        ssid = c.getString(c.getColumnIndex("ssid"));
                    }

                    TriggerWifi t = new TriggerWifi();
                    // A flag is true only when the stored string equals Flg.ON's code; any other
                    // value gives false.
                    t.toOff = toOff.equals(Flg.ON.getCode());
                    t.toOn = toOn.equals(Flg.ON.getCode());
                    t.ssid = ssid;
                    updateTaskByUpgrade19(db, taskId, t.toJson());
                }
            }
        } finally {
            if (null != c && false == c.isClosed()) {
                c.close();
            }
        }

        LogUtil.d(TAG, "[onUpgrade] migration table calendar");
        c = null;
        try {
            c = db.query("calendar", null, null, null, null, null, null);
            if (null != c && 0 < c.getCount()) {
                while (c.moveToNext()) {
                    long taskId = c.getLong(c.getColumnIndex("task_id"));
                    String month = c.getString(c.getColumnIndex("month"));
                    String weekday = c.getString(c.getColumnIndex("weekday"));
                    String day = c.getString(c.getColumnIndex("day"));
                    String hour = c.getString(c.getColumnIndex("hour"));
                    String minute = c.getString(c.getColumnIndex("minute"));

                    TriggerCalendar t = new TriggerCalendar();
                    // Each stored field is a comma-separated list split into an array; for example
                    // "1,15" becomes the two elements "1" and "15".
                    t.month = TextUtils.split(month, ",");
                    t.weekday = TextUtils.split(weekday, ",");
                    t.day = TextUtils.split(day, ",");
                    t.hour = TextUtils.split(hour, ",");
                    t.minute = TextUtils.split(minute, ",");
                    updateTaskByUpgrade19(db, taskId, t.toJson());
                }
            }
        } finally {
            if (null != c && false == c.isClosed()) {
                c.close();
            }
        }

        LogUtil.d(TAG, "[onUpgrade] migration table location");
        c = null;
        try {
            c = db.query("location", null, null, null, null, null, null);
            if (null != c && 0 < c.getCount()) {
                while (c.moveToNext()) {
                    long taskId = c.getLong(c.getColumnIndex("task_id"));
                    String latitude = c.getString(c.getColumnIndex("latitude"));
                    String longitude = c.getString(c.getColumnIndex("longitude"));
                    // distance is copied as an int, while latitude and longitude stay strings.
                    int distance = c.getInt(c.getColumnIndex("distance"));
                    String entering, exiting;
                    // Before version 2 the entering and exiting columns are not read, and both
                    // take Flg.OFF's code before the comparison below.
                    if (oldVersion < 2) {
                        entering = Flg.OFF.getCode();
                        exiting = Flg.OFF.getCode();
                    } else {
                        entering = c.getString(c.getColumnIndex("entering"));
                        exiting = c.getString(c.getColumnIndex("exiting"));
                    }
                    // map_image_filename is read for every version, unlike entering and exiting.
                    String mapImageFilename = c.getString(c.getColumnIndex("map_image_filename"));

                    TriggerLocation t = new TriggerLocation();
                    t.latitude = latitude;
                    t.longitude = longitude;
                    t.distance = distance;
                    t.entering = entering.equals(Flg.ON.getCode());
                    t.exiting = exiting.equals(Flg.ON.getCode());
                    t.mapImageFilename = mapImageFilename;
                    updateTaskByUpgrade19(db, taskId, t.toJson());
                }
            }
        } finally {
            if (null != c && false == c.isClosed()) {
                c.close();
            }
        }

        LogUtil.d(TAG, "[onUpgrade] migration table battery");
        c = null;
        try {
            c = db.query("battery", null, null, null, null, null, null);
            if (null != c && 0 < c.getCount()) {
                while (c.moveToNext()) {
                    long taskId;
                    int level, status;
                    float temperature;

                    taskId = c.getLong(c.getColumnIndex("task_id"));
                    level = c.getInt(c.getColumnIndex("level"));
                    // status is read only from version 2 on; older rows get 0.
                    if (oldVersion < 2) {
                        status = 0;
                    } else {
                        status = c.getInt(c.getColumnIndex("status"));
                    }
                    // temperature is read for every version, as a float.
                    temperature = c.getFloat(c.getColumnIndex("temperature"));

                    TriggerBattery t = new TriggerBattery();
                    t.level = level;
                    t.status = status;
                    t.temperature = temperature;
                    updateTaskByUpgrade19(db, taskId, t.toJson());
                }
            }
        } finally {
            if (null != c && false == c.isClosed()) {
                c.close();
            }
        }

        LogUtil.d(TAG, "[onUpgrade] migration table power");
        c = null;
        try {
            c = db.query("power", null, null, null, null, null, null);
            if (null != c && 0 < c.getCount()) {
                while (c.moveToNext()) {
                    long taskId = c.getLong(c.getColumnIndex("task_id"));
                    String connect = c.getString(c.getColumnIndex("connect"));

                    TriggerPower t = new TriggerPower();
                    // Only the connect column is carried over, into whenConnect.
                    t.whenConnect = connect.equals(Flg.ON.getCode());
                    updateTaskByUpgrade19(db, taskId, t.toJson());
                }
            }
        } finally {
            if (null != c && false == c.isClosed()) {
                c.close();
            }
        }

        // The screen table is migrated only from version 7 on, headset from 8 and boot from 17;
        // below those versions the block is skipped.
        if (oldVersion >= 7) {
            LogUtil.d(TAG, "[onUpgrade] migration table screen");
            c = null;
            try {
                c = db.query("screen", null, null, null, null, null, null);
                if (null != c && 0 < c.getCount()) {
                    while (c.moveToNext()) {
                        long taskId = c.getLong(c.getColumnIndex("task_id"));
                        String light = c.getString(c.getColumnIndex("light"));

                        TriggerScreen t = new TriggerScreen();
                        // light is copied as the raw stored string, unlike the boolean flags of
                        // the other triggers.
                        t.light = light;
                        updateTaskByUpgrade19(db, taskId, t.toJson());
                    }
                }
            } finally {
                if (null != c && false == c.isClosed()) {
                    c.close();
                }
            }
        }

        if (oldVersion >= 8) {
            LogUtil.d(TAG, "[onUpgrade] migration table headset");
            c = null;
            try {
                c = db.query("headset", null, null, null, null, null, null);
                if (null != c && 0 < c.getCount()) {
                    while (c.moveToNext()) {
                        long taskId = c.getLong(c.getColumnIndex("task_id"));

                        TriggerHeadset t = new TriggerHeadset();
                        // Both flags use the same comparison against Flg.ON's code as the wifi
                        // block.
                        t.whenConnect = c.getString(c.getColumnIndex("connect")).equals(Flg.ON.getCode());
                        t.whenDisconnect = c.getString(c.getColumnIndex("disconnect")).equals(Flg.ON.getCode());
                        // the microphone column does not exist yet in version 8
                        if (oldVersion == 8) {
                            t.microphone = TriggerHeadset.Microphone.NOT_SPECIFY.getCode();
                        } else {
                            // From version 9 on, the stored microphone string is copied as is.
                            t.microphone = c.getString(c.getColumnIndex("microphone"));
                        }

                        updateTaskByUpgrade19(db, taskId, t.toJson());
                    }
                }
            } finally {
                if (null != c && false == c.isClosed()) {
                    c.close();
                }
            }
        }

        if (oldVersion >= 17) {
            LogUtil.d(TAG, "[onUpgrade] migration table boot");
            c = null;
            try {
                c = db.query("boot", null, null, null, null, null, null);
                if (null != c && 0 < c.getCount()) {
                    while (c.moveToNext()) {
                        long taskId = c.getLong(c.getColumnIndex("task_id"));

                        // A boot row contributes only its task_id; the JSON comes from a
                        // TriggerBoot with no fields set.
                        TriggerBoot t = new TriggerBoot();
                        updateTaskByUpgrade19(db, taskId, t.toJson());
                    }
                }
            } finally {
                if (null != c && false == c.isClosed()) {
                    c.close();
                }
            }
        }
    }

    /**
     * Creates an empty widget_task table keyed by its own _id, with the widget id and name
     * required and action optional; no rows are copied.
     */
    public static void upgradeVer20(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("Calvetia", "[upgradeVer20]");

        db.execSQL("create table widget_task ("
                + "_id integer primary key autoincrement,"
                + "app_widget_id integer not null,"
                + "name text not null,"
                + "action text" + ");");
    }

    /**
     * Writes triggerData into trigger_data of the task whose _id equals taskId, passed as a string
     * bind argument. A trigger row whose task no longer exists updates 0 rows, which is only
     * logged.
     */
    private static void updateTaskByUpgrade19(SQLiteDatabase db, long taskId, String triggerData) {
        // update data
        ContentValues values = new ContentValues();
        // Only trigger_data is set; the task's other columns are untouched.
        values.put("trigger_data", triggerData);
        String whereClause = "_id = ?";
        String[] whereArgs = {Long.toString(taskId)};
        // update returns the number of rows changed, which is logged below.
        int updCount = db.update("task", values, whereClause,
                whereArgs);
        Log.i("Calvetia", "update -> table:task, rows:" + updCount);
    }

    /**
     * Creates an empty limitation table with the same column layout as the action table from
     * upgradeVer18: _id, required task_id and type, and optional data.
     */
    public static void upgradeVer21(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("Calvetia", "[upgradeVer21]");

        db.execSQL("create table limitation ("
                + "_id integer primary key autoincrement,"
                + "task_id integer not null,"
                + "type text not null," + "data text" + ");");
    }
}
