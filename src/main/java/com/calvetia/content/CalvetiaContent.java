/*
 * Defines the contract between the app and its content provider: content URIs built from the
 * provider's authority, plus table and column names for tasks, actions, task logs, system
 * key/value settings, system event logs, widget tasks and limitations. Nested enums map the codes
 * stored in table columns to trigger, action and limit kinds. Each enum constant carries drawable
 * and string resource IDs and the class that implements that kind. A stored code is turned back
 * into a constant with fromCode, which throws IllegalArgumentException for an unknown code.
 * TriggerType.newInstance then builds the matching Trigger object reflectively.
 */
package com.calvetia.content;

import android.net.Uri;
import android.provider.BaseColumns;

import com.calvetia.R;

public class CalvetiaContent {

    /**
     * Taken from CalvetiaContentProvider so that every URI built below uses the same authority
     * string as that class; changing the value there changes every URI in this file.
     */
    public final static String AUTHORITY = CalvetiaContentProvider.AUTHORITY;

    /**
     * タスク情報
     */
    public final static class Tasks implements BaseColumns {
        /**
         * Holds constants only, so the private constructor blocks instances.
         */
        private Tasks() {/* Can't instantiate this class. */}

        /**
         * コンテントURI
         */
        public static final Uri TASKS_URI = Uri.parse("content://" + AUTHORITY
                + "/task");

        public final static Uri LAST_SEQUENCE_URI = Uri.parse("content://"
                + AUTHORITY + "/task/last_sequence");

        /**
         * Refers to the same Uri object as TASKS_URI, so code using either name addresses the same
         * table path.
         */
        public static final Uri CONTENT_URI = TASKS_URI;

        /**
         * URIタイプ
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.calvetia.task";

        /**
         * By Android convention, the vnd.android.cursor.dir prefix in CONTENT_TYPE marks a set of
         * rows and this vnd.android.cursor.item prefix marks a single task row.
         */
        public static final String CONTENT_TASK_TYPE = "vnd.android.cursor.item/vnd.calvetia.task";

        /**
         * テーブル名
         */
        public static final String TASK_NAME = "task";

        /**
         * タスク名
         */
        public static final String NAME = "name";
        /**
         * インデックス
         */
        public static final int NAME_COLUMN = 1;

        /**
         * タスク説明
         */
        public static final String DESCRIPTION = "description";

        /**
         * トリガータイプ
         */
        public static final String TRIGGER = "trigger";
        /**
         * インデックス
         */
        public static final int TRIGGER_COLUMN = 2;

        /**
         * タスクステータス
         */
        public static final String STATE = "state";
        /**
         * インデックス
         */
        public static final int STATE_COLUMN = 3;

        /**
         * 繰り返し
         */
        public static final String REPEAT = "repeat";
        /**
         * インデックス
         */
        public static final int REPEAT_COLUMN = 4;

        /**
         * トリガーデータ
         */
        public static final String TRIGGER_DATA = "trigger_data";

        /**
         * Task state as stored in the STATE column. The codes 0, 1 and 9 are not the enum
         * ordinals, so lookups go through fromCode rather than values()[code].
         */
        public enum State {
            STOP(0), START(1), ERROR(9);

            private int code;

            /**
             * Binds each constant to its stored code; the field is set only here.
             */
            private State(int code) {
                this.code = code;
            }

            public int getCode() {
                return code;
            }

            /**
             * Does a linear search over the three constants. For example, fromCode(9) returns
             * ERROR, while fromCode(2) matches nothing and throws.
             */
            public static State fromCode(int code) {
                for (State v : values()) {
                    if (v.getCode() == code) {
                        return v;
                    }
                }
                // An unknown code throws instead of returning null, so a caller never gets a null
                // State back; the message carries the rejected code.
                throw new IllegalArgumentException("存在しないcodeです" + " code:" + code);
            }
        }

        /**
         * Trigger kinds with codes 0 to 13, one per constant. Each also carries a name string, two
         * icons, display and description strings, and two parallel arrays: variables[i] is
         * described by varDescriptions[i]. Every constant passes arrays of equal length.
         */
        public enum TriggerType {
            /**
             * Triggers without variables pass empty arrays rather than null, so callers can loop
             * over getVariables() or getVarDescriptions() without a null check.
             */
            CALENDAR(0, "calendar", R.drawable.ic_event_black_48dp, R.drawable.ic_event_white_24dp, R.string.trigger_name_calendar, R.string.trigger_description_calendar, new String[]{}, new int[]{}, TriggerCalendar.class),
            /**
             * The three variable names line up with the three description strings by index:
             * LATITUDE, then LONGITUDE, then ADDRESS.
             */
            LOCATION(1, "location", R.drawable.ic_place_black_48dp, R.drawable.ic_place_white_24dp, R.string.trigger_name_location, R.string.trigger_description_location, new String[]{"LATITUDE", "LONGITUDE", "ADDRESS"}, new int[]{R.string.var_desc_trigger_location_latitude, R.string.var_desc_trigger_location_longitude, R.string.var_desc_trigger_location_address}, TriggerLocation.class),
            WIFI(2, "wifi", R.drawable.ic_wifi_black_48dp, R.drawable.ic_wifi_white_24dp, R.string.trigger_name_wifi, R.string.trigger_description_wifi, new String[]{"SSID"}, new int[]{R.string.var_desc_trigger_wifi_ssid}, TriggerWifi.class),
            BATTERY(3, "battery", R.drawable.ic_battery_charging_full_black_48dp, R.drawable.ic_battery_charging_full_white_24dp, R.string.trigger_name_battery, R.string.trigger_description_battery, new String[]{"LEVEL"}, new int[]{R.string.var_desc_trigger_battery_level}, TriggerBattery.class),
            POWER(4, "power", R.drawable.ic_usb_black_48dp, R.drawable.ic_usb_white_24dp, R.string.trigger_name_power, R.string.trigger_description_power, new String[]{}, new int[]{}, TriggerPower.class),
            SCREEN(5, "screen", R.drawable.ic_brightness_medium_black_48dp, R.drawable.ic_brightness_medium_white_24dp, R.string.trigger_name_screen, R.string.trigger_description_screen, new String[]{}, new int[]{}, TriggerScreen.class),
            HEADSET(6, "headset", R.drawable.ic_headset_black_48dp, R.drawable.ic_headset_white_24dp, R.string.trigger_name_headset, R.string.trigger_description_headset, new String[]{}, new int[]{}, TriggerHeadset.class),
            BOOT(7, "boot", R.drawable.ic_power_settings_new_black_48dp, R.drawable.ic_power_settings_new_white_24dp, R.string.trigger_name_boot, R.string.trigger_description_boot, new String[]{}, new int[]{}, TriggerBoot.class),
            /**
             * Two variables, FROM_PHONE_NUMBER and BODY, paired by position with their two
             * description strings.
             */
            SMS(8, "sms", R.drawable.ic_sms_black_48dp, R.drawable.ic_sms_white_24dp, R.string.trigger_name_sms, R.string.trigger_description_sms, new String[]{"FROM_PHONE_NUMBER", "BODY"}, new int[]{R.string.var_desc_trigger_sms_from_phone_number, R.string.var_desc_trigger_sms_body}, TriggerSms.class),
            APP(9, "app", R.drawable.ic_android_black_48dp, R.drawable.ic_android_white_24dp, R.string.trigger_name_app, R.string.trigger_description_app, new String[]{"APP_NAME"}, new int[]{R.string.var_desc_trigger_app_app_name}, TriggerApp.class),
            WEATHER(10, "weather", R.drawable.ic_wb_sunny_black_48dp, R.drawable.ic_wb_sunny_white_24dp, R.string.trigger_name_weather, R.string.trigger_description_weather, new String[]{}, new int[]{}, TriggerWeather.class),
            BLUETOOTH(11, "bluetooth", R.drawable.ic_bluetooth_black_48dp, R.drawable.ic_bluetooth_white_24dp, R.string.trigger_name_bluetooth, R.string.trigger_description_bluetooth, new String[]{}, new int[]{}, TriggerBluetooth.class),
            /**
             * Two variables, FROM and SUBJECT, with descriptions in the same order.
             */
            GMAIL(12, "gmail", R.drawable.ic_email_black_48dp, R.drawable.ic_email_white_24dp, R.string.trigger_name_gmail, R.string.trigger_description_gmail, new String[]{"FROM", "SUBJECT"}, new int[]{R.string.var_desc_trigger_gmail_from, R.string.var_desc_trigger_gmail_subject},TriggerGmail.class ),
            /**
             * The semicolon closes the constant list. A new kind needs an unused code, because
             * fromCode returns the first constant whose code matches.
             */
            AIRPLANEMODE(13, "airplanemode", R.drawable.ic_airplanemode_active_black_48dp, R.drawable.ic_airplanemode_active_white_24dp, R.string.trigger_name_airplanemode, R.string.trigger_description_airplanemode,new String[]{},new int[]{},TriggerAirplaneMode.class);

            private int code;
            private String tableName;
            private int icon;
            private int notificationIcon;
            private int displayName;
            private int description;
            /**
             * Declared in a different order from the constructor's parameters. The constructor
             * takes variables before varDescriptions, and the String[] versus int[] types keep the
             * two from being swapped silently.
             */
            private int[] varDescriptions;
            private String[] variables;
            private Class<? extends Trigger> triggerClass;

            /**
             * Stores each argument unchanged; nothing checks that the two arrays have equal
             * length.
             */
            TriggerType(int code, String tableName, int icon, int notificationIcon, int displayName, int description, String[] variables, int[] varDescriptions, Class<? extends Trigger> triggerClass) {
                this.code = code;
                this.tableName = tableName;
                this.icon = icon;
                this.notificationIcon = notificationIcon;
                this.displayName = displayName;
                this.description = description;
                this.varDescriptions = varDescriptions;
                this.variables = variables;
                this.triggerClass = triggerClass;
            }

            public int getCode() {
                return code;
            }

            /**
             * Returns the lowercase name given to each constant, such as "wifi" for WIFI; this
             * file does not use it as a table name anywhere.
             */
            public String getTableName() {
                return tableName;
            }

            public int getIcon() {
                return icon;
            }

            /**
             * The 24dp white drawable, as opposed to the 48dp black one returned by getIcon.
             */
            public int getNotificationIcon() {
                return notificationIcon;
            }

            public int getDisplayName() {
                return displayName;
            }

            public int getDescription() {
                return description;
            }

            /**
             * Returns the enum's own array, not a copy, so callers must treat it as read-only or
             * every later caller would see the change.
             */
            public String[] getVariables() {
                return variables;
            }

            /**
             * Same ownership rule as getVariables; the result's length always equals
             * getVariables().length.
             */
            public int[] getVarDescriptions() {
                return varDescriptions;
            }

            public Class<? extends Trigger> getTriggerClass() {
                return triggerClass;
            }

            /**
             * Each call builds a new object through Class.newInstance, so the trigger class needs
             * an accessible no-argument constructor. Reflection failures, including those checked
             * exceptions, are rethrown wrapped in an unchecked RuntimeException.
             */
            public Trigger newInstance() {
                try {
                    return triggerClass.newInstance();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            /**
             * Searches by stored code rather than by ordinal, so reordering constants leaves
             * existing rows valid. For example, fromCode(8) returns SMS, while fromCode(14)
             * throws.
             */
            public static TriggerType fromCode(int code){
                for(TriggerType v : values()){
                    if(v.getCode() == code){
                        return v;
                    }
                }
                throw new IllegalArgumentException("Unkown code:" + code);
            }

        }
    }


    /**
     * アクション情報
     */
    public static class Action {
        /**
         * コンテントURI
         */
        public static final Uri ACTIONS_URI = Uri.parse("content://" + AUTHORITY
                + "/action");

        /**
         * テーブル名
         */
        public static final String ACTION_NAME = "action";
        /**
         * アクションのタイプ
         */
        public static final String TYPE = "type";
        /**
         * アクションのデータ
         */
        public static final String DATA = "data";
        /**
         * タスクID
         */
        public static final String TASK_ID = "task_id";

        /**
         * Action kinds with codes 1 to 17. Unlike TriggerType these start at 1, so a code of 0 is
         * rejected by fromCode.
         */
        public enum ActionType {
            /**
             * Each constant lists its code, icon, display-name string, description string and
             * implementing class, in that order.
             */
            ALARM(1, R.drawable.ic_alarm_black_48dp, R.string.action_name_alarm, R.string.action_description_alarm, AlarmAction.class),
            SETTINGS(2, R.drawable.ic_settings_black_48dp, R.string.action_name_settings, R.string.action_description_settings, SettingsAction.class),
            APPS(3, R.drawable.ic_android_black_48dp, R.string.action_name_apps, R.string.action_description_apps, AppsAction.class),
            NOTIFICATION(4, R.drawable.ic_notifications_black_48dp, R.string.action_name_notification, R.string.action_description_notification, NotificationAction.class),
            KILL(5, R.drawable.ic_cancel_black_48dp, R.string.action_name_kill, R.string.action_description_kill, KillAction.class),
            CAMERA(6, R.drawable.ic_camera_alt_black_48dp, R.string.action_name_camera, R.string.action_description_camera, CameraAction.class),
            MAIL(7, R.drawable.ic_email_black_48dp, R.string.action_name_mail, R.string.action_description_mail, MailAction.class),
            WALLPAPER(8, R.drawable.ic_wallpaper_black_48dp, R.string.action_name_wallpaper, R.string.action_description_wallpaper, WallpaperAction.class),
            RECORDING(9, R.drawable.ic_mic_black_48dp, R.string.action_name_recording, R.string.action_description_recording, RecordingAction.class),
            SMS(10, R.drawable.ic_sms_black_48dp, R.string.action_name_sms, R.string.action_description_sms, SmsAction.class),
            SWITCH(11, R.drawable.ic_autorenew_black_48dp, R.string.action_name_switch, R.string.action_description_switch, SwitchAction.class),
            SHORTCUT(12, R.drawable.ic_launch_black_48dp, R.string.action_name_shortcut, R.string.action_description_shortcut, ShortcutAction.class),
            SOUND(13,R.drawable.ic_music_note_black_48dp,R.string.action_name_sound, R.string.action_description_sound, SoundAction.class),
            HTTP(14, R.drawable.ic_http_black_48dp, R.string.action_name_http, R.string.action_description_http, HttpAction.class),
            SPEECH(15, R.drawable.ic_record_voice_over_black_48dp, R.string.action_name_speech, R.string.action_description_speech, SpeechAction.class),
            TELEPHONE(16, R.drawable.ic_call_black_48dp, R.string.action_name_telephone, R.string.action_description_telephone, TelephoneAction.class),
            /**
             * The semicolon closes the constant list; a new constant needs an unused code.
             */
            SLACK(17, R.drawable.ic_slack_black_48dp, R.string.action_name_slack, R.string.action_description_slack, SlackAction.class);

            private int code;
            private int icon;
            private int displayName;
            private int description;
            /**
             * Fully qualified because the enclosing nested class is also named Action and would
             * otherwise shadow com.calvetia.content.Action.
             */
            private Class<? extends com.calvetia.content.Action> actionClass;

            /**
             * Stores the arguments unchanged; no validation is done.
             */
            ActionType(int code, int icon, int displayName, int description, Class<? extends com.calvetia.content.Action> actionClass) {
                this.code = code;
                this.icon = icon;
                this.displayName = displayName;
                this.description = description;
                this.actionClass = actionClass;
            }

            public int getCode() {
                return code;
            }

            public int getIcon() {
                return icon;
            }

            public int getDisplayName() {
                return displayName;
            }

            public int getDescription() {
                return description;
            }

            public Class<? extends com.calvetia.content.Action> getActionClass() {
                return actionClass;
            }

            /**
             * Linear search by code. For example, fromCode(17) returns SLACK, and fromCode(0) or
             * fromCode(18) throws.
             */
            public static ActionType fromCode(int code) {
                for (ActionType v : values()) {
                    if (v.getCode() == code) {
                        return v;
                    }
                }
                throw new IllegalArgumentException("Unkown code -> " + code);
            }
        }
    }

    /**
     * タスクログ
     *
     */
    public static class TaskLog implements BaseColumns{
        /**
         * Holds constants only, so instances are blocked.
         */
        private TaskLog() {}

        /**
         * URI
         */
        public static final Uri TASK_LOG_URI = Uri.parse("content://" + AUTHORITY + "/task_log");

        /**
         * Table name for the log; its rows copy the task's id and name and the trigger type, so a
         * log entry does not depend on looking up the task.
         */
        public static final String TASK_LOG_NAME = "task_log";
        /**
         * タスクID
         */
        public static final String TASK_ID = "task_id";
        /**
         * タスク名
         */
        public static final String TASK_NAME = "task_name";
        /**
         * トリガータイプ
         */
        public static final String TRIGGER_TYPE = "trigger_type";
        /** アクション1*/
        public static final String ACTION_1 = "action_1";
        /** アクション2 */
        public static final String ACTION_2 = "action_2";
        /** アクション3 */
        public static final String ACTION_3 = "action_3";
        /**
         * The remaining column names have no index constants here, so cursor positions for them
         * must be looked up by name.
         */
        public static final String DATETIME = "datetime";
        public static final String STATUS = "status";
        public static final String MESSAGE = "message";
        /**
         * Values for the STATUS column: 0 marks success and 1 marks failure.
         */
        public static final int STATUS_SUCCESS = 0;
        public static final int STATUS_FAILED = 1;
        /**
         * Refers to the same Uri object as TASK_LOG_URI.
         */
        public static final Uri CONTENT_URI = TASK_LOG_URI;

    }
    /**
     * システム
     *
     */
    public static class System implements BaseColumns{
        /**
         * Inside CalvetiaContent this nested class shadows java.lang.System. Code in the outer
         * class that means the platform class must write java.lang.System.
         */
        private System() {}

        /**
         * URI
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/system");

        /**
         * Table of key/value rows. Each KEY_ constant below is a value for the KEY column, not a
         * column name.
         */
        public static final String CONTENT_NAME = "system";
        /** キー*/
        public static final String KEY = "key";
        /** 値 */
        public static final String VALUE = "value";
        /**
         * カレンダートリガーで取得する期間のデータ取得した実行時間
         */
        public static final String KEY_CALENDAR_TASK_EXEC_TIME = "calendar_task_exec_time";

        /**
         * Key under which a Wi-Fi SSID value is stored in the system table.
         */
        public static final String KEY_CONNECTED_WIFI_SSID = "connected_wifi_ssid";
    }

    /**
     * システムイベントログ
     */
    public static class SystemEventLog implements BaseColumns{
        /**
         * Holds constants only, so instances are blocked.
         */
        private SystemEventLog() {}

        /**
         * URI
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/system_event_log");
        /**
         * テーブル名
         */
        public static final String CONTENT_NAME = "system_event_log";
        /**
         * ID カラム
         */
        public static final int ID_COLUMN = 0;
        /**
         * ログ日時
         */
        public static final String DATETIME = "datetime";
        /**
         * DATETIME カラム アドレス
         */
        public static final int DATETIME_COLUMN = 1;
        /**
         * イベント名
         */
        public static final String EVENT_NAME = "event_name";
        /**
         * EVENT_NAME カラム アドレス
         */
        public static final int EVENT_NAME_COLUMN = 2;

        /**
         * メッセージ
         */
        public static final String MESSAGE = "message";
        /**
         * MESSAGE カラム アドレス
         */
        public static final int MESSAGE_COLUMN = 3;


    }

    /**
     * ウィジェットテーブル
     */
    public static class WidgetTask implements BaseColumns{
        /**
         * Holds constants only, so instances are blocked.
         */
        private WidgetTask() {}

        /**
         * URI
         */
        public final static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/widget_task");
        /**
         * テーブル名
         */
        public static final String CONTENT_NAME = "widget_task";

        /**
         * ID カラム
         */
        public static final int ID_COLUMN = 0;

        /**
         * アプリウィジェットID
         */
        public static final String APP_WIDGET_ID = "app_widget_id";
        /**
         * アプリウィジェットID カラム
         */
        public static final int APP_WIDGET_ID_COLUMN = 1;

        /**
         * タスク名
         */
        public static final String NAME = "name";

        /**
         * タスク名 カラム
         */
        public static final int NAME_COLUMN = 2;

        /**
         * アクション
         */
        public static final String ACTION = "action";

        /**
         * アクション カラム
         */
        public static final int ACTION_COLUMN = 3;
    }

    /**
     * リミットタスク
     */
    public final static class Limit implements BaseColumns{

        /**
         * Holds constants only, so instances are blocked.
         */
        private Limit() {}

        /**
         * Kept private as a raw string; outside code gets only the parsed CONTENT_URI.
         */
        private final static String URI = "content://" + AUTHORITY + "/limitation";
        /**
         * URI
         */
        public final static Uri CONTENT_URI = Uri.parse(URI);
        /**
         * テーブル名
         */
        public static final String CONTENT_NAME = "limitation";


        /**
         * タスクID
         */
        public static final String TASK_ID = "task_id";
        /**
         * 制約タイプ
         */
        public static final String TYPE = "type";
        /**
         * 制約データ
         */
        public static final String DATA = "data";

        /**
         * Limit kinds whose codes are the strings "1" to "4", unlike the int codes of the other
         * enums, so they are matched by string equality and not by number.
         */
        public enum LimitType {

            TIME("1", R.drawable.ic_alarm_black_48dp, R.string.limit_name_time, R.string.limit_description_time, TimeLimit.class),
            BATTERY("2", R.drawable.ic_battery_charging_full_black_48dp, R.string.limit_name_battery, R.string.limit_description_battery, BatteryLimit.class),
            SCREEN_LOCK("3", R.drawable.ic_screen_lock_portrait_black_48dp, R.string.limit_name_screenlock, R.string.limit_description_screenlock, ScreenLockLimit.class),
            /**
             * Shares the same icon resource as BATTERY, so only the name and description strings
             * tell the two apart on screen.
             */
            CHARGE("4", R.drawable.ic_battery_charging_full_black_48dp, R.string.limit_name_charge,R.string.limit_description_charge, ChargeLimit.class);
            private String code;
            private int icon;
            private int name;
            private int description;
            /**
             * Fully qualified because the enclosing nested class is also named Limit and would
             * otherwise shadow com.calvetia.content.Limit.
             */
            private Class<? extends com.calvetia.content.Limit> limitClass;

            /**
             * Compares with equals on each constant's non-null code. For example, fromCode("2")
             * returns BATTERY, while fromCode("02") or fromCode(null) matches nothing and throws.
             */
            public static LimitType fromCode(String code) {
                for (LimitType v : values()) {
                    if (v.getCode().equals(code)) {
                        return v;
                    }
                }
                throw new IllegalArgumentException("Unkown code -> " + code);
            }

            /**
             * Stores the arguments unchanged; declared after fromCode, which is legal because
             * member order does not matter in Java.
             */
            LimitType(String code, int icon, int name, int description, Class<? extends com.calvetia.content.Limit> limitClass) {
                this.code = code;
                this.icon = icon;
                this.name = name;
                this.description = description;
                this.limitClass = limitClass;
            }

            public String getCode() {
                return code;
            }

            public int getIcon() {
                return icon;
            }

            public int getName() {
                return name;
            }

            public int getDescription() {
                return description;
            }

            /**
             * Returns the class implementing this limit kind. No factory like
             * TriggerType.newInstance exists here, so callers create the instance themselves.
             */
            public Class<? extends com.calvetia.content.Limit> getLimitClass() {
                return limitClass;
            }

        }
    }

}
