/*
 * Filters the headset tasks in place with each trigger's isEnable(state, microphone), using the
 * ints "state" and "microphone" from mArgs, then passes the remaining tasks to execTasks from the
 * base class.
 */
package com.calvetia.model;

import android.content.Context;

import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.Task;
import com.calvetia.content.TriggerHeadset;
import com.calvetia.util.LogUtil;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

public class HeadsetTaskExecutor extends TaskExecutor {

    private static final String TAG = HeadsetTaskExecutor.class.getSimpleName();

    public HeadsetTaskExecutor(Context context) {
        super(context);
    }

    @Override
    public void run() {
        LogUtil.d(TAG, "[run] start.");

        // Declared final so the anonymous predicate below can capture them; a missing key reads as
        // 0.
        final int state = mArgs.getInt("state");
        final int microphone = mArgs.getInt("microphone");

        List<Task> headsetTaskList = mTaskManager.getTasks(CalvetiaContent.Tasks.TriggerType.HEADSET);

        LogUtil.d(TAG, "headsetTaskList.size: " + headsetTaskList.size());

        // CollectionUtils.filter removes every task whose predicate is false from the list itself,
        // so the list returned by getTasks must be modifiable.
        CollectionUtils.filter(headsetTaskList, new Predicate<Task>() {

            @Override
            public boolean evaluate(Task task) {
                TriggerHeadset trigger = (TriggerHeadset)task.trigger;
                return trigger.isEnable(state, microphone);
            }
        });

        LogUtil.d(TAG, "headsetTaskList.size(filtered): " + headsetTaskList.size());

        // Only tasks that passed the filter reach execTasks; an emptied list is still passed on.
        execTasks(headsetTaskList);

        LogUtil.d(TAG, "[run] end.");

    }
}
