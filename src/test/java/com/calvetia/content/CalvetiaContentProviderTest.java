package com.calvetia.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvetia.model.TaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalvetiaContentProviderTest {

    @Test
    public void newInstallHasTheSampleTaskLoadedWithItsTriggerAndAction() {
        List<Task> tasks = new TaskManager(RuntimeEnvironment.getApplication()).getTasks();

        assertEquals(1, tasks.size());
        Task task = tasks.get(0);
        assertEquals("Lunch time", task.name);
        assertEquals(CalvetiaContent.Tasks.TriggerType.CALENDAR, task.triggerType);
        assertTrue(task.trigger instanceof TriggerCalendar);
        assertEquals(1, task.actions.size());
        assertTrue(task.actions.get(0) instanceof NotificationAction);
    }
}
