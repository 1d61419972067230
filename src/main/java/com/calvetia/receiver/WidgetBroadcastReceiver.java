/*
 * Runs the task attached to a home-screen widget when an "UPDATE_WIDGET" broadcast arrives. The
 * widget id extra selects the task through TaskManager, and its actions are marked as widget
 * actions and then executed on a new thread.
 */
package com.calvetia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvetia.content.Action;
import com.calvetia.content.WidgetTask;
import com.calvetia.model.TaskManager;
import com.calvetia.util.LogUtil;

public class WidgetBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = WidgetBroadcastReceiver.class.getSimpleName();
    private TaskManager mTaskManager;

    @Override
    public void onReceive(final Context context, Intent intent) {
        LogUtil.d(TAG, "[onReceive]");

        String action = intent.getAction();

        if (action.equals("UPDATE_WIDGET")) {
            LogUtil.d(TAG, "[onReceive] received action -> 'UPDATE_WIDGET'");
            // A missing extra yields -1, which is then looked up like any other id.
            int appWidgetId = intent.getIntExtra("app_widget_id", -1);
            LogUtil.d(TAG, "[onReceive] appWidgetId: " + appWidgetId);

            mTaskManager = new TaskManager(context);
            final WidgetTask task = mTaskManager.getWidgetTask(appWidgetId);
            // An unknown id throws from onReceive itself, so no thread starts.
            if (task == null) {
                throw new IllegalStateException("タスクが見つかりません。 appWidgetId: " + appWidgetId);
            }

            Thread thread = new Thread() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "[run] widget task execute");
                    for (Action a : task.actions) {
                        // The flag is set on every action before execActions, so it is already
                        // true when any action runs.
                        a.isWidgetTask = true;
                    }
                    task.execActions(context);
                }
            };
            thread.start();
        }

    }

}
