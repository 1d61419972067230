package com.calvetia.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import com.calvetia.helper.SystemEventLogHelper;
import com.calvetia.model.TaskManager;
import com.m2.util.SqliteUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalvetiaContentProviderTest {

    @Test
    public void newInstallHasTheSampleTaskLoadedWithItsTriggerAndAction() {
        // A new database is created with one sample task, loaded here with its calendar trigger
        // and notification action already joined to it.
        List<Task> tasks = new TaskManager(RuntimeEnvironment.getApplication()).getTasks();

        assertEquals(1, tasks.size());
        Task task = tasks.get(0);
        assertEquals("Lunch time", task.name);
        assertEquals(CalvetiaContent.Tasks.TriggerType.CALENDAR, task.triggerType);
        assertTrue(task.trigger instanceof TriggerCalendar);
        assertEquals(1, task.actions.size());
        assertTrue(task.actions.get(0) instanceof NotificationAction);
        // The system event log has its table too.
        SystemEventLog event = new SystemEventLog();
        event.datetime = new Date(1000L);
        event.eventName = "boot";
        SystemEventLogHelper.insert(RuntimeEnvironment.getApplication(), event);
        assertEquals("boot", new SystemEventLogHelper()
                .selectAll(RuntimeEnvironment.getApplication()).get(0).eventName);
    }

    @Test
    public void aRowWithAnEmptyBooleanColumnMapsToFalse() {
        // A NULL in an integer boolean column must map to false rather than fail or read as true.
        MatrixCursor row = new MatrixCursor(new String[] {"task_id", "is_widget_task"});
        row.addRow(new Object[] {3, null});
        row.moveToFirst();

        NotificationAction action = SqliteUtil.toObject(NotificationAction.class, row);

        assertEquals(3, action.taskId);
        assertFalse(action.isWidgetTask);
    }
}
