package com.calvetia.receiver;

import static com.calvetia.SavedTasks.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.Limit;
import com.calvetia.content.Task;
import com.calvetia.content.Trigger;
import com.calvetia.content.TriggerAirplaneMode;
import com.calvetia.content.TriggerApp;
import com.calvetia.content.TriggerBattery;
import com.calvetia.content.TriggerBluetooth;
import com.calvetia.content.TriggerBoot;
import com.calvetia.content.TriggerCalendar;
import com.calvetia.content.TriggerHeadset;
import com.calvetia.content.TriggerPower;
import com.calvetia.content.TriggerScreen;
import com.calvetia.content.TriggerSms;
import com.calvetia.content.TriggerWifi;
import com.calvetia.content.TimeLimit;
import com.calvetia.model.TaskLogManager;
import com.calvetia.service.AlarmService;
import com.calvetia.service.BatteryService;
import com.calvetia.service.BluetoothService;
import com.calvetia.service.ForegroundAppService;
import com.calvetia.service.HeadsetService;
import com.calvetia.service.ScreenService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Each trigger's job: a task saved and started as the task editor does, then the event delivered
 * as Android delivers it, runs the task's notification action and writes its log row.
 */
@RunWith(RobolectricTestRunner.class)
public class TriggerTest {

    /**
     * Read once when the class loads. Tests move the default zone to fake the wall clock, and
     * restoreZone puts this zone back after each test.
     */
    private static final TimeZone DEFAULT_ZONE = TimeZone.getDefault();

    /** GSM SMS-DELIVER PDUs (no SMSC, sender, PID, DCS, timestamp, body "hi") from 5551234 and 5559999. */
    private static final String PDU_FROM_5551234 = "00" + "04" + "0781551532F4" + "0000" + "51102121430000" + "02E834";
    private static final String PDU_FROM_5559999 = "00" + "04" + "0781559599F9" + "0000" + "51102121430000" + "02E834";
    /** The two parts of the long SMS "hi there" from 5551234 (concatenation header, UCS-2 body). */
    private static final String PDU_PART_1 = "00" + "44" + "0781551532F4" + "0008" + "51102121430000" + "0A"
            + "0500032A0201" + "00680069";
    private static final String PDU_PART_2 = "00" + "44" + "0781551532F4" + "0008" + "51102121430000" + "12"
            + "0500032A0202" + "002000740068006500720065";

    private final Application mApp = RuntimeEnvironment.getApplication();

    @After
    public void restoreZone() {
        TimeZone.setDefault(DEFAULT_ZONE);
    }

    @Test
    public void calendarTasksRunOnceWhenAlarmServiceStartsAtTheirMinute() throws Exception {
        TriggerCalendar trigger = new TriggerCalendar();
        // The slots hour[10] and minute[1] make the 10:05 that zoneWhereNowIs(10, 5) sets below.
        trigger.hour[10] = "1";
        trigger.minute[1] = "1";
        long id = saveAndStart(trigger);
        // This is a second task with the same time, so one alarm check must run every task due in
        // that minute.
        long sameMinute = saveAndStart(trigger);

        TimeZone.setDefault(zoneWhereNowIs(10, 5));
        runIntentService(alarmFor(AlarmService.class));
        // the check repeated within the same minute runs neither again
        runIntentService(alarmFor(AlarmService.class));

        assertRan(id);
        assertRan(sameMinute);
    }

    @Test
    public void batteryTaskRunsOnTheStickyBatteryIntentAtItsLevel() throws Exception {
        long id = saveAndStart(battery(42, TriggerBattery.STATUS_DOWN));

        deliver(() -> {
            // The monitor is created from the start request saved with the task, before the
            // broadcast it listens for.
            startService(BatteryService.class);
            mApp.sendStickyBroadcast(batteryChanged(42, BatteryManager.BATTERY_STATUS_DISCHARGING));
        });

        assertRan(id);
    }

    @Test
    public void powerTaskRunsWhenPowerConnects() throws Exception {
        TriggerPower trigger = new TriggerPower();
        trigger.whenConnect = true;
        long id = saveAndStart(trigger);

        deliver(() -> mApp.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED)));

        assertRan(id);
    }

    @Test
    public void screenTaskRunsWhenTheScreenTurnsOn() throws Exception {
        long id = saveAndStart(screen(TriggerScreen.LIGHT_ON));

        deliver(() -> {
            startService(ScreenService.class);
            mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        });

        assertRan(id);
    }

    @Test
    public void bootRestartsTheMonitorsAndRunsBootTasks() throws Exception {
        saveAndStart(battery(42, TriggerBattery.STATUS_DOWN));
        long id = saveAndStart(new TriggerBoot());
        // Drains the starts made while saving, so that startedService below can only find a start
        // made by the boot receiver.
        while (shadowOf(mApp).getNextStartedService() != null) {
            // the monitors started with the tasks; boot must start them again
        }

        deliver(() -> mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)));

        assertRan(id);
        startedService(BatteryService.class);
        // the sample task of a new install is a started calendar task
        assertNotNull(alarmFor(AlarmService.class));
    }

    @Test
    public void headsetTaskRunsWhenAHeadsetIsPlugged() throws Exception {
        long id = saveAndStart(headset());

        deliver(() -> {
            startService(HeadsetService.class);
            mApp.sendStickyBroadcast(headsetPlug(1));
        });

        assertRan(id);
    }

    @Test
    public void wifiTaskRunsWhenConnectedToItsSsid() throws Exception {
        long id = saveAndStart(wifi("home"));

        // The event carries the SSID in double quotes, as WifiInfo reports it, while the task
        // holds it bare.
        deliver(() -> mApp.sendBroadcast(wifiConnected("\"home\"")));

        assertRan(id);
    }

    @Test
    public void bluetoothTaskRunsWhenItsDeviceConnects() throws Exception {
        long id = saveAndStart(bluetooth("00:11:22:33:44:55"));

        deliver(() -> {
            startService(BluetoothService.class);
            mApp.sendBroadcast(aclConnected("00:11:22:33:44:55"));
        });

        assertRan(id);
    }

    @Test
    public void airplaneModeTaskRunsWhenAirplaneModeTurnsOn() throws Exception {
        long id = saveAndStart(airplaneMode());

        deliver(() -> mApp.sendBroadcast(airplaneModeChanged(true)));

        assertRan(id);
    }

    @Test
    public void smsTaskRunsOnAnSmsFromItsNumber() throws Exception {
        long id = saveAndStart(sms("5551234"));

        deliver(() -> mApp.sendBroadcast(smsReceived(PDU_FROM_5551234)));

        assertRan(id);
    }

    @Test
    public void longSmsRunsItsTasksOnceOnTheWholeBody() throws Exception {
        TriggerSms text = sms("5551234");
        text.body = "hi there";
        long byBody = saveAndStart(text);
        long bySender = saveAndStart(sms("5551234"));

        // Both parts come in one broadcast. The body task must match the joined text, and neither
        // task may run once per part.
        deliver(() -> mApp.sendBroadcast(smsReceived(PDU_PART_1, PDU_PART_2)));

        assertRan(byBody);
        assertRan(bySender);
    }

    @Test
    public void appTaskRunsWhenItsAppMovesToTheForeground() throws Exception {
        long id = saveAndStart(app("com.example.mail"));

        moveToForeground("com.example.mail");
        runIntentService(alarmFor(ForegroundAppService.class));

        assertRan(id);
    }

    /** The time limit's window, same-day and across midnight, on tasks that an SMS runs. */
    @Test
    public void timeLimitRunsTasksOnlyInsideItsWindow() throws Exception {
        long sameDay = saveAndStart(sms("5551234"), timeLimit("8:0", "9:30"));
        long overnight = saveAndStart(sms("5551234"), timeLimit("22:0", "6:0"));

        // the time an SMS arrives, then how often each task has run by then
        int[][] steps = {{8, 0, 1, 0}, {9, 0, 2, 0}, {9, 30, 3, 0}, {12, 0, 3, 0}, {23, 30, 3, 1},
                {2, 10, 3, 2}};
        for (int[] step : steps) {
            TimeZone.setDefault(zoneWhereNowIs(step[0], step[1]));
            deliver(() -> mApp.sendBroadcast(smsReceived(PDU_FROM_5551234)));
            String at = step[0] + ":" + step[1];
            assertEquals(at, step[2], runs(sameDay));
            assertEquals(at, step[3], runs(overnight));
        }

        // within the first minute the limit holds whatever the clock's milliseconds are: checked
        // many times as Task.execActions checks it (isExecutable is package-private)
        TimeZone.setDefault(zoneWhereNowIs(8, 0));
        Limit limit = timeLimit("8:0", "9:30");
        // getDeclaredMethod finds only a method declared in Limit itself, not one declared only in
        // a subclass such as TimeLimit.
        Method isExecutable = Limit.class.getDeclaredMethod("isExecutable", Context.class);
        isExecutable.setAccessible(true);
        for (int check = 0; check < 20000; check++) {
            assertEquals("check " + check, true, isExecutable.invoke(limit, mApp));
        }
    }

    /** Each trigger's filter: an event that does not match its settings runs nothing. */
    @Test
    public void nonMatchingEventsRunNothing() throws Exception {
        TriggerCalendar calendar = new TriggerCalendar();
        calendar.hour[10] = "1";
        calendar.minute[2] = "1";
        saveAndStart(calendar);
        saveAndStart(battery(42, TriggerBattery.STATUS_DOWN));
        TriggerPower power = new TriggerPower();
        power.whenConnect = true;
        saveAndStart(power);
        saveAndStart(screen(TriggerScreen.LIGHT_ON));
        saveAndStart(headset());
        saveAndStart(wifi("home"));
        saveAndStart(bluetooth("00:11:22:33:44:55"));
        saveAndStart(airplaneMode());
        saveAndStart(sms("5551234"));
        saveAndStart(app("com.example.mail"));

        // 10:05, not the task's 10:10
        TimeZone.setDefault(zoneWhereNowIs(10, 5));
        runIntentService(alarmFor(AlarmService.class));
        deliver(() -> {
            startService(BatteryService.class);
            // another level, then the task's level while charging
            mApp.sendStickyBroadcast(batteryChanged(41, BatteryManager.BATTERY_STATUS_DISCHARGING));
        });
        // This is the task's level, but the battery is charging while the task waits for
        // STATUS_DOWN.
        deliver(() -> mApp.sendStickyBroadcast(batteryChanged(42, BatteryManager.BATTERY_STATUS_CHARGING)));
        deliver(() -> mApp.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED)));
        deliver(() -> {
            startService(ScreenService.class);
            mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        });
        deliver(() -> {
            // the plug already there when monitoring starts is no change; then an unplug
            mApp.sendStickyBroadcast(headsetPlug(1));
            startService(HeadsetService.class);
            mApp.sendStickyBroadcast(headsetPlug(0));
        });
        deliver(() -> mApp.sendBroadcast(wifiConnected("\"office\"")));
        deliver(() -> {
            startService(BluetoothService.class);
            mApp.sendBroadcast(aclConnected("66:77:88:99:AA:BB"));
        });
        deliver(() -> mApp.sendBroadcast(airplaneModeChanged(false)));
        deliver(() -> mApp.sendBroadcast(smsReceived(PDU_FROM_5559999)));
        moveToForeground("com.example.other");
        runIntentService(alarmFor(ForegroundAppService.class));

        // A zero count of notifications and of log rows covers every task at once, so any single
        // trigger that fires fails the test.
        assertEquals(0, shadowOf(notificationManager()).size());
        assertEquals(0, new TaskLogManager(mApp).count());
    }

    // ---- the task, as the task editor saves and starts it

    private long saveAndStart(Trigger trigger, Limit... limits) {
        Task task = task(trigger.getTriggerType().name(), trigger, notification("ran"));
        task.limits.addAll(Arrays.asList(limits));
        return save(task);
    }

    private void assertRan(long taskId) {
        // Checks for a notification under the task id narrowed to int, and exactly one successful
        // log row.
        assertNotNull("no notification", posted((int) taskId));
        assertEquals(1, runs(taskId));
    }

    /** The task's successful runs: its task_log rows with status 0. */
    private int runs(long taskId) {
        Cursor c = mApp.getContentResolver().query(CalvetiaContent.TaskLog.CONTENT_URI, null,
                "task_id = ? AND status = 0", new String[] {Long.toString(taskId)}, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    // ---- delivery as Android does it

    interface Event {
        void deliver() throws Exception;
    }

    /** Delivers the event on the main looper and waits for the threads its receivers start. */
    private void deliver(Event event) throws Exception {
        // Threads alive before the event, so that only threads the receivers start are waited for.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        event.deliver();
        idle();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // "Thread-" is the default name of an unnamed Java thread. Each one gets at most 10 s,
            // and one still running after that is left for the asserts to catch.
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(10000);
            }
        }
        // A second pass for anything the joined threads left queued.
        idle();
    }

    private Intent startedService(Class<? extends Service> service) {
        Intent intent;
        // Every start ahead of the match is taken off the queue too, so each call consumes the
        // starts it passed over.
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(service.getSimpleName() + " was not started");
    }

    private void startService(Class<? extends Service> service) {
        Intent intent = startedService(service);
        // Runs onCreate and one onStartCommand with flags 0 and start id 1, using the intent the
        // app itself sent.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    private <T extends IntentService> void runIntentService(Intent intent) throws Exception {
        assertNotNull("no alarm starts the service", intent);
        @SuppressWarnings("unchecked")
        Class<T> service = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // The whole IntentService run goes through deliver, so threads started while handling the
        // intent are joined too.
        deliver(() -> Robolectric.buildIntentService(service, intent).create().handleIntent().destroy());
    }

    /** The default zone shifted so that it is now hour:minute:30 there (Calendar reads it). */
    private static TimeZone zoneWhereNowIs(int hour, int minute) {
        // Worked example: at 14:00:00 UTC, hour 10 and minute 5 give 605 × 60000 + 30000 −
        // 50,400,000 = −14,070,000 ms, so local time is 10:05:30. The offset always stays within
        // one day either way, so it fits an int.
        long day = 24 * 3600000L;
        // Landing at second 30 means the minute does not turn between setting the zone and the
        // checks that follow, unless they take over 30 seconds.
        long offset = (hour * 60 + minute) * 60000L + 30000L - System.currentTimeMillis() % day;
        return new SimpleTimeZone((int) offset, "test");
    }

    // ---- triggers and events

    private static TriggerBattery battery(int level, int status) {
        TriggerBattery trigger = new TriggerBattery();
        trigger.level = level;
        trigger.status = status;
        return trigger;
    }

    private static TimeLimit timeLimit(String from, String to) {
        TimeLimit limit = new TimeLimit();
        limit.from = from;
        limit.to = to;
        return limit;
    }

    private static Intent batteryChanged(int level, int status) {
        // A scale of 100 makes the level a percent, so 42 here is the task's 42.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    private static TriggerScreen screen(String light) {
        TriggerScreen trigger = new TriggerScreen();
        trigger.light = light;
        return trigger;
    }

    private static TriggerHeadset headset() {
        TriggerHeadset trigger = new TriggerHeadset();
        trigger.whenConnect = true;
        trigger.microphone = TriggerHeadset.Microphone.NOT_SPECIFY.getCode();
        return trigger;
    }

    private static Intent headsetPlug(int state) {
        // As in ACTION_HEADSET_PLUG, state 1 is plugged and 0 is unplugged.
        return new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state).putExtra("microphone", 1);
    }

    private static TriggerWifi wifi(String ssid) {
        TriggerWifi trigger = new TriggerWifi();
        trigger.toOn = true;
        trigger.ssid = ssid;
        return trigger;
    }

    @SuppressWarnings("deprecation")
    private static Intent wifiConnected(String ssid) {
        NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID(ssid);
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, networkInfo)
                .putExtra(WifiManager.EXTRA_WIFI_INFO, wifiInfo);
    }

    private static TriggerBluetooth bluetooth(String address) {
        TriggerBluetooth trigger = new TriggerBluetooth();
        trigger.whenConnected = true;
        trigger.deviceAddress = address;
        return trigger;
    }

    private static Intent aclConnected(String address) {
        return new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, ShadowBluetoothDevice.newInstance(address));
    }

    private static TriggerAirplaneMode airplaneMode() {
        TriggerAirplaneMode trigger = new TriggerAirplaneMode();
        trigger.whenTurnOn = true;
        return trigger;
    }

    private static Intent airplaneModeChanged(boolean state) {
        // A "state" of true means airplane mode has just turned on, as Android sends it.
        return new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", state);
    }

    private static TriggerSms sms(String from) {
        TriggerSms trigger = new TriggerSms();
        trigger.fromPhoneNumber = from;
        return trigger;
    }

    private static Intent smsReceived(String... pduHex) {
        return new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", Arrays.stream(pduHex).map(HexFormat.of()::parseHex).toArray())
                .putExtra("format", "3gpp");
    }

    private static TriggerApp app(String packageName) {
        TriggerApp trigger = new TriggerApp();
        trigger.label = "Mail";
        trigger.packageName = packageName;
        return trigger;
    }

    private void moveToForeground(String packageName) {
        UsageStatsManager usm = (UsageStatsManager) mApp.getSystemService(Context.USAGE_STATS_SERVICE);
        // Stamped a second ago, so the event falls in a window that ends now.
        shadowOf(usm).addEvent(packageName, System.currentTimeMillis() - 1000,
                UsageEvents.Event.MOVE_TO_FOREGROUND);
    }
}
