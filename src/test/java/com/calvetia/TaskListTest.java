package com.calvetia;

import static com.calvetia.AppUser.*;
import static com.calvetia.SavedTasks.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.calvetia.content.AppsAction;
import com.calvetia.content.CalvetiaContent.Tasks.State;
import com.calvetia.content.ScreenLockLimit;
import com.calvetia.content.Task;
import com.calvetia.content.TriggerApp;
import com.calvetia.content.TriggerBattery;
import com.calvetia.fragment.dialog.MessageDisplayDialog;
import com.calvetia.fragment.dialog.RecommendUpgradeDialog;
import com.calvetia.model.TaskLogManager;
import com.calvetia.model.TaskManager;
import com.calvetia.service.AlarmService;
import com.calvetia.service.ForegroundAppService;
import com.m2.enums.Flg;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The tasks tab (TaskListFragment) of HomeActivity; a new install lists "Lunch time". */
@RunWith(RobolectricTestRunner.class)
public class TaskListTest {

    /**
     * A new install lists this task.
     */
    private static final String SAMPLE = "Lunch time";

    @Rule
    public final ExternalResource mDevice = device();

    @Test
    public void rowsShowTriggerActionLimitAndRepeatIcons() {
        Task task = task("Low battery", new TriggerBattery(), notification("Charge me"), new AppsAction());
        // With repeat off, the row shows no repeat icon, unlike the sample task.
        task.repeat = Flg.OFF;
        task.limits.add(new ScreenLockLimit());
        save(task);

        ListView list = tabList(startHome(), 0);

        // The sample has a calendar trigger, one notification, no limit, and repeat on.
        assertIcons(row(list, R.id.item_task_list_name, SAMPLE), R.drawable.ic_event_black_48dp,
                R.drawable.ic_notifications_black_48dp, 0, 0, 0, R.drawable.ic_replay_black_48dp);
        // The apps action fills the second action slot. The third slot and the repeat icon are
        // empty.
        assertIcons(row(list, R.id.item_task_list_name, "Low battery"),
                R.drawable.ic_battery_charging_full_black_48dp, R.drawable.ic_notifications_black_48dp,
                R.drawable.ic_android_black_48dp, 0, R.drawable.ic_screen_lock_portrait_black_48dp, 0);
    }

    @Test
    public void switchStopsAndStartsTheTaskAndItsMonitor() {
        HomeActivity home = startHome();
        // The sample task keeps an AlarmService alarm while it runs.
        assertNotNull(alarmFor(AlarmService.class));

        sampleSwitch(home).performClick();
        idle();
        assertEquals(State.STOP, taskNamed(SAMPLE).state);
        // Stopping the only running task cancels the alarm.
        assertNull(alarmFor(AlarmService.class));
        assertEquals(home.getString(R.string.msg_info_task_stop), ShadowToast.getTextOfLatestToast());

        // The switch is looked up again after the stop.
        Switch onSwitch = sampleSwitch(home);
        assertFalse(onSwitch.isChecked());
        onSwitch.performClick();
        idle();
        assertEquals(State.START, taskNamed(SAMPLE).state);
        assertNotNull(alarmFor(AlarmService.class));
    }

    @Test
    public void rowOpensTheEditorAndPopupRunsAndCopiesTheTask() {
        HomeActivity home = startHome();
        ListView list = tabList(home, 0);
        long sampleId = taskNamed(SAMPLE).taskId;

        clickRow(list, row(list, R.id.item_task_list_name, SAMPLE));
        Intent editor = nextStartedActivity();
        assertEquals(TaskAddActivity_.class.getName(), editor.getComponent().getClassName());
        // The editor receives the row's task id as "taskId". The default of -1 would fail the
        // check.
        assertEquals(sampleId, editor.getLongExtra("taskId", -1));

        choosePopup(home, SAMPLE, R.id.menu_run);
        // The run finishes asynchronously, and its log entry marks the end.
        waitFor("the run's log", () -> new TaskLogManager(app()).count() == 1);
        // The run's notification is posted under the task's id.
        assertNotNull(posted((int) sampleId));

        choosePopup(home, SAMPLE, R.id.menu_copy_task);
        // A copy is named with the "Copy - " prefix, starts stopped and keeps the single action.
        Task copy = taskNamed("Copy - " + SAMPLE);
        assertEquals(State.STOP, copy.state);
        assertEquals(1, copy.actions.size());
        assertTrue(row(tabList(home, 0), R.id.item_task_list_name, "Copy - " + SAMPLE) != null);
    }

    @Test
    public void popupDeleteDeletesOnlyAfterItsConfirmation() {
        save("Low battery", new TriggerBattery(), notification("Charge me"));
        HomeActivity home = startHome();

        choosePopup(home, SAMPLE, R.id.menu_delete_task);
        // The negative button keeps the task.
        clickButton(shownDialog(home, MessageDisplayDialog.class), DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(taskNamed(SAMPLE));

        choosePopup(home, "Low battery", R.id.menu_delete_task);
        ok(shownDialog(home, MessageDisplayDialog.class));
        assertNull(taskNamed("Low battery"));
        assertNotNull(taskNamed(SAMPLE));
    }

    @Test
    public void multiSelectDeletesTheCheckedTasks() {
        save("Low battery", new TriggerBattery(), notification("Charge me"));
        save("Full battery", new TriggerBattery(), notification("Unplug me"));
        HomeActivity home = startHome();
        ListView list = tabList(home, 0);

        list.setItemChecked(list.getPositionForView(row(list, R.id.item_task_list_name, SAMPLE)), true);
        list.setItemChecked(list.getPositionForView(row(list, R.id.item_task_list_name, "Low battery")), true);
        // Delete asks for confirmation first. Idling lets the dialog show.
        home.getWindow().getDecorView().findViewById(R.id.menu_item_delete).performClick();
        idle();
        ok(shownDialog(home, MessageDisplayDialog.class));

        // Of three tasks with two checked, one remains.
        assertEquals(1, new TaskManager(app()).getTaskCount());
        assertNotNull(taskNamed("Full battery"));
    }

    @Test
    public void withFiveTasksUnpaidAddingOrCopyingOffersTheUpgrade() {
        // Four saved tasks plus the sample make five, where the unpaid limit applies.
        for (int i = 1; i <= 4; i++) {
            save("Battery " + i, new TriggerBattery(), notification("Battery"));
        }
        HomeActivity home = startHome();

        home.findViewById(R.id.activity_home_btn_new).performClick();
        idle();
        // At the limit, the new-task button starts no editor and offers the upgrade instead.
        assertNull(nextStartedActivity());
        clickButton(shownDialog(home, RecommendUpgradeDialog.class), DialogInterface.BUTTON_NEGATIVE);

        choosePopup(home, SAMPLE, R.id.menu_copy_task);
        assertNotNull(shownDialog(home, RecommendUpgradeDialog.class));
        // A declined offer on copy adds no task, so the count stays at 5.
        assertEquals(5, new TaskManager(app()).getTaskCount());
    }

    @Test
    public void withoutUsageAccessStartedAppTasksStopWithItsMessage() {
        TriggerApp trigger = new TriggerApp();
        trigger.packageName = "com.example.mail";
        save("Mail opened", trigger, notification("Mail"));
        // The app trigger's monitor is scheduled while usage access is granted.
        assertNotNull(alarmFor(ForegroundAppService.class));
        // Usage access is withdrawn after the save, so the check happens at home start.
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, app().getApplicationInfo().uid,
                app().getPackageName(), AppOpsManager.MODE_IGNORED);

        HomeActivity home = startHome();

        // Only the app-triggered task stops. It is kept, and the other task keeps running.
        assertEquals(State.STOP, taskNamed("Mail opened").state);
        assertNull(alarmFor(ForegroundAppService.class));
        assertEquals(State.START, taskNamed(SAMPLE).state);
        MessageDisplayDialog message = shownDialog(home, MessageDisplayDialog.class);
        assertEquals(home.getString(R.string.msg_info_enable_usagestats), message.getArguments().getString("message"));
        ok(message);
        assertEquals(2, new TaskManager(app()).getTaskCount());
    }

    /**
     * An icon value of 0 means that slot shows no icon.
     */
    private static void assertIcons(View row, int trigger, int action1, int action2, int action3, int limit,
            int repeat) {
        assertEquals(trigger, icon(row, R.id.item_task_list_icon));
        assertEquals(action1, icon(row, R.id.item_task_list_icon_action_1));
        assertEquals(action2, icon(row, R.id.item_task_list_icon_action_2));
        assertEquals(action3, icon(row, R.id.item_task_list_icon_action_3));
        assertEquals(limit, icon(row, R.id.item_task_list_icon_limit_1));
        assertEquals(repeat, icon(row, R.id.item_task_list_icon_repeat));
    }

    private static Switch sampleSwitch(HomeActivity home) {
        return (Switch) row(tabList(home, 0), R.id.item_task_list_name, SAMPLE).findViewById(R.id.item_task_list_switch);
    }
}
