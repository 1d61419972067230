package com.calvetia;

import static com.calvetia.AppUser.*;
import static com.calvetia.SavedTasks.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TimePicker;

import com.calvetia.adapter.IconWithText2Item;
import com.calvetia.content.CalvetiaContent.Action.ActionType;
import com.calvetia.content.CalvetiaContent.Limit.LimitType;
import com.calvetia.content.CalvetiaContent.Tasks.State;
import com.calvetia.content.CalvetiaContent.Tasks.TriggerType;
import com.calvetia.content.NotificationAction;
import com.calvetia.content.Task;
import com.calvetia.content.TimeLimit;
import com.calvetia.content.TriggerCalendar;
import com.calvetia.content.TriggerLocation;
import com.calvetia.fragment.dialog.SimpleItemSelectDialog;
import com.calvetia.model.TaskManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/**
 * The task editor as a user drives it from the home screen: a new task through the trigger,
 * action and limit dialogs, an edit of a listed task, a save the editor refuses, and the
 * variables list of an action dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskAddActivityTest {

    @Rule
    public final ExternalResource mDevice = device();

    /**
     * This reads the tasks as stored, apart from the editor.
     */
    private final TaskManager taskManager = new TaskManager(app());
    private HomeActivity home;

    @Before
    public void setUp() {
        home = startHome();
    }

    @Test
    public void newTaskMadeThroughTheDialogsIsSavedListedAndRunning() {
        TaskAddActivity editor = openNewTask();
        ((EditText) editor.findViewById(R.id.activity_task_add_name)).setText("Tea time");
        editor.findViewById(R.id.trigger).performClick();
        pick(editor, "", TriggerType.CALENDAR);
        DialogFragment calendar = dialog(editor, "triggerInputDialog");
        ((CheckBox) calendar.getDialog().findViewById(R.id.chk_hour_15)).setChecked(true);
        ((CheckBox) calendar.getDialog().findViewById(R.id.chk_minute_30)).setChecked(true);
        ok(calendar);
        addNotification(editor, R.id.action1, "Tea is ready");
        editor.findViewById(R.id.activity_task_add_limit_add).performClick();
        pick(editor, "", LimitType.TIME);
        DialogFragment time = dialog(editor, "limitDialog");
        // setTime sets the minute to 0, so the stored limit reads "15:0", without a leading zero
        // on the minute.
        setTime((TimePicker) time.getDialog().findViewById(R.id.dialog_limit_time_from), 15);
        setTime((TimePicker) time.getDialog().findViewById(R.id.dialog_limit_time_to), 16);
        ok(time);
        tapSave(editor);

        assertTrue(editor.isFinishing());
        List<Task> tasks = taskManager.getTasks();
        assertEquals(2, tasks.size());
        Task task = tasks.get(1);
        assertEquals("Tea time", task.name);
        assertEquals(State.START, task.state);
        TriggerCalendar trigger = (TriggerCalendar) task.trigger;
        // The hour-15 box is stored at hour[15], and the 30-minute box at minute[6].
        assertEquals("1", trigger.hour[15]);
        assertEquals("1", trigger.minute[6]);
        assertEquals("Tea is ready", ((NotificationAction) task.actions.get(0)).message);
        assertEquals("15:0", ((TimeLimit) task.limits.get(0)).from);

        // The row at position 1 shows the new task with its switch on.
        View row = taskRow(1);
        assertEquals("Tea time", text(row, R.id.item_task_list_name));
        assertTrue(((Switch) row.findViewById(R.id.item_task_list_switch)).isChecked());
        assertEquals(TriggerType.CALENDAR.getIcon(), icon(row, R.id.item_task_list_icon));
        assertEquals(ActionType.NOTIFICATION.getIcon(), icon(row, R.id.item_task_list_icon_action_1));
        assertEquals(LimitType.TIME.getIcon(), icon(row, R.id.item_task_list_icon_limit_1));
    }

    @Test
    public void listedTaskOpensWithWhatWasSavedAndAnAddedActionIsSavedUnderIt() {
        ListView list = tabList(home, 0);
        list.performItemClick(taskRow(0), 0, list.getItemIdAtPosition(0));
        // The editor is started with the intent the row click produced, so it receives that task's
        // id.
        TaskAddActivity editor = start(TaskAddActivity_.class, nextStartedActivity());
        assertEquals("Lunch time", text(editor.getWindow().getDecorView(), R.id.activity_task_add_name));
        assertEquals(editor.getString(TriggerType.CALENDAR.getDisplayName()),
                text(editor.findViewById(R.id.trigger), R.id.card_actrigger_name));
        editor.findViewById(R.id.action1).performClick();
        pick(editor, "", ActionType.NOTIFICATION);
        DialogFragment saved = dialog(editor, "actionInputDialog");
        assertEquals("It is 12:00. Time for lunch.",
                text(saved.getDialog().findViewById(android.R.id.content), R.id.dialog_action_notification_message));
        // The dialog is dismissed without OK, so the saved action stays as it was.
        saved.dismiss();

        addNotification(editor, R.id.action2, "Back to work");
        tapSave(editor);

        List<Task> tasks = taskManager.getTasks();
        assertEquals(1, tasks.size());
        Task task = tasks.get(0);
        assertEquals("Lunch time", task.name);
        assertEquals(2, task.actions.size());
        assertEquals("Back to work", ((NotificationAction) task.actions.get(1)).message);
        assertEquals(State.START, task.state);
    }

    @Test
    public void saveWithoutNameOrActionShowsTheMessageAndSavesNothing() {
        TaskAddActivity editor = openNewTask();
        tapSave(editor);
        DialogFragment shown = dialog(editor, "");
        assertEquals(editor.getString(R.string.dialog_message_required_taskname), message(shown));
        ok(shown);

        ((EditText) editor.findViewById(R.id.activity_task_add_name)).setText("Nothing to do");
        editor.findViewById(R.id.trigger).performClick();
        pick(editor, "", TriggerType.BOOT);
        // With a name and a BOOT trigger but no action, the action message comes next.
        tapSave(editor);
        assertEquals(editor.getString(R.string.dialog_message_required_action), message(dialog(editor, "")));

        // After both refusals the editor stays open and only the "Lunch time" task is stored.
        assertFalse(editor.isFinishing());
        assertEquals(1, taskManager.getTaskCount());
    }

    @Test
    public void variablesButtonListsTheTriggersVariablesWithTheirDescriptionsAfterATaskRan() {
        long taskId = add(task("Arrived", new TriggerLocation(), notification("At {ADDRESS}")));
        // A run substitutes the trigger's variables in the message before the editor opens.
        taskManager.getTask(taskId).runActions(app());

        TaskAddActivity editor = openTask(taskId);
        editor.findViewById(R.id.action1).performClick();
        pick(editor, "", ActionType.NOTIFICATION);
        DialogFragment notification = dialog(editor, "actionInputDialog");
        EditText message = (EditText) notification.getDialog().findViewById(R.id.dialog_action_notification_message);
        // The message is cleared so that the pick leaves exactly the variable's placeholder.
        message.setText("");
        notification.getDialog().findViewById(R.id.btn_var).performClick();
        final String address = editor.getString(R.string.var_desc_trigger_location_address);
        // The row must carry both the name ADDRESS and the location address's description.
        pick(dialog(editor, "variables"), item -> ((IconWithText2Item) item).name.equals("ADDRESS")
                && ((IconWithText2Item) item).description.equals(address));

        assertEquals("{ADDRESS}", message.getText().toString());
    }

    @Test
    public void listDialogsShownWhenTheEditorIsRecreatedCloseAndTheVariablesListOpensAgain() {
        // This is the "Lunch time" task of a new install, whose trigger is CALENDAR.
        long taskId = taskManager.getTasks().get(0).taskId;
        ActivityController<TaskAddActivity_> controller = Robolectric.buildActivity(
                TaskAddActivity_.class, TaskAddActivity_.intent(app()).taskId(taskId).get()).setup();
        TaskAddActivity editor = controller.get();
        editor.findViewById(R.id.action1).performClick();
        pick(editor, "", ActionType.NOTIFICATION);
        dialog(editor, "actionInputDialog").getDialog().findViewById(R.id.btn_var).performClick();
        // A second list dialog is shown on top of the variables list, to check that both close on
        // recreation.
        SimpleItemSelectDialog select = new SimpleItemSelectDialog();
        select.setItems(Arrays.asList("one", "two"));
        select.show(editor.getFragmentManager(), "select");
        editor = controller.recreate().get();
        // Idling lets the recreated activity finish restoring its fragments before they are looked
        // up.
        idle();
        assertNull(editor.getFragmentManager().findFragmentByTag("variables"));
        assertNull(editor.getFragmentManager().findFragmentByTag("select"));

        // The action dialog survives recreation, and its variables button works again.
        DialogFragment notification = dialog(editor, "actionInputDialog");
        EditText message = (EditText) notification.getDialog().findViewById(R.id.dialog_action_notification_message);
        message.setText("");
        notification.getDialog().findViewById(R.id.btn_var).performClick();
        pick(dialog(editor, "variables"), item -> ((IconWithText2Item) item).name.equals("YEAR"));
        assertEquals("{YEAR}", message.getText().toString());
    }

    // --- helpers -------------------------------------------------------------------------------

    /** Opens the editor with the home screen's new-task button. */
    private TaskAddActivity openNewTask() {
        // At one task, well under the five that trigger the upgrade offer, this starts the editor.
        home.findViewById(R.id.activity_home_btn_new).performClick();
        return start(TaskAddActivity_.class, nextStartedActivity());
    }

    private static void addNotification(TaskAddActivity editor, int card, String message) {
        editor.findViewById(card).performClick();
        pick(editor, "", ActionType.NOTIFICATION);
        DialogFragment notification = dialog(editor, "actionInputDialog");
        ((EditText) notification.getDialog().findViewById(R.id.dialog_action_notification_message))
                .setText(message);
        ok(notification);
    }

    private static void setTime(TimePicker picker, int hour) {
        picker.setHour(hour);
        picker.setMinute(0);
    }

    /** The task list's row at the position, once its loader has delivered it. */
    private View taskRow(int position) {
        ListView list = tabList(home, 0);
        // The loader delivers rows asynchronously, and getView needs the position to exist.
        waitFor("task row " + position, () -> list.getAdapter().getCount() > position);
        return list.getAdapter().getView(position, null, list);
    }
}
