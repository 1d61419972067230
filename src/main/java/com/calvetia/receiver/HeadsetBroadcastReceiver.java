/*
 * Starts headset-triggered tasks when a headset plug broadcast arrives, passing its extras to a
 * HeadsetTaskExecutor run on a new thread. A static flag lets other code suppress exactly one
 * following plug event: when it is set, the event is dropped and the flag cleared.
 */
package com.calvetia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calvetia.model.HeadsetTaskExecutor;
import com.calvetia.util.LogUtil;
import com.m2.util.AndroidUtil;

public class HeadsetBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = HeadsetBroadcastReceiver.class.getSimpleName();

    /**
     * ACTION_HEADSET_PLUG アクションの次イベントを無視するフラグ.
     */
    public static boolean ignoreHeadsetAction;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        LogUtil.d(TAG, "[onReceive]");

        final String action = intent.getAction();
        Log.i(TAG, "Brodcast received: " + action);
        if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
            AndroidUtil.dumpExtras(intent.getExtras());
            if (HeadsetBroadcastReceiver.ignoreHeadsetAction) {
                LogUtil.d(TAG, "[onReceive] ACTION_HEADSET_PLUG -> ignoreHeadsetAction");
                HeadsetBroadcastReceiver.ignoreHeadsetAction = false;
                return;
            }

            // ヘッドフォン TRIGGERS
            HeadsetTaskExecutor executor = new HeadsetTaskExecutor(context);
            executor.setArgs(intent.getExtras());
            // The executor runs as a Runnable so task execution stays off the thread onReceive
            // runs on.
            Thread thread = new Thread(executor);
            thread.start();
        }
    }
}
