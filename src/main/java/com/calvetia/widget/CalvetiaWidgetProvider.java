/*
 * Handles home-screen widget broadcasts. Enable, disable and receive events are logged and passed
 * to the base class, while update only logs each widget ID. Deleting widgets creates a TaskManager
 * for the context and removes the task tied to each deleted widget ID, logging an error whenever
 * the removed row count is not exactly one.
 */
package com.calvetia.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calvetia.model.TaskManager;
import com.calvetia.util.LogUtil;

public class CalvetiaWidgetProvider extends AppWidgetProvider {
    private static final String TAG = CalvetiaWidgetProvider.class.getSimpleName();
    
    @Override  
    public void onEnabled(Context context) {
        LogUtil.d(TAG, "[onEnabled]");
        super.onEnabled(context);
    }  
    
    @Override  
    public void onDisabled(Context context) {  
        LogUtil.d(TAG, "[onDisabled]");
        super.onDisabled(context);
    }

    @Override  
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        LogUtil.d(TAG, "[onUpdate]");
        for (int appWidgetId : appWidgetIds) {
            LogUtil.d(TAG, "[onUpdate] appWidgetId -> " + appWidgetId);
        }
    }
    
    @Override  
    public void onDeleted(Context context, int[] appWidgetIds) {
        LogUtil.d(TAG, "[onDeleted]");
        super.onDeleted(context, appWidgetIds);
        // Every widget deleted in this call has its task removed.
        TaskManager taskManager = new TaskManager(context);
        for (int appWidgetId : appWidgetIds) {
            // A count of 0 or more than 1 is reported through Log.e under the "Calvetia" tag
            // rather than LogUtil.d, and the loop then continues with the next ID.
            int row = taskManager.deleteWidgetTask(appWidgetId);
            if (row != 1) {
                Log.e("Calvetia", "deleted not one. row: " + row);
            }
            LogUtil.d(TAG, "[onDeleted] deleted widget tasks -> appWidgetId:" + appWidgetId);
        }
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d(TAG, "onReceive");
        // The base onReceive dispatches widget broadcasts to onUpdate, onDeleted, onEnabled and
        // onDisabled.
        super.onReceive(context, intent);
    }
}
