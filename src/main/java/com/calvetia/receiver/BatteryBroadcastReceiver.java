package com.calvetia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvetia.model.BatteryTaskExecutor;
import com.calvetia.util.LogUtil;

/**
 * Registered by BatteryService for ACTION_BATTERY_CHANGED; runs the battery tasks with the
 * broadcast's extras.
 */
public class BatteryBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = BatteryBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d(TAG, "[onReceive] " + intent.getAction());

        BatteryTaskExecutor executor = new BatteryTaskExecutor(context);
        // The battery state is read from these extras; they must be copied in before the thread
        // starts.
        executor.setArgs(intent.getExtras());
        // Runs off the main thread so that onReceive returns at once.
        new Thread(executor).start();
    }
}
