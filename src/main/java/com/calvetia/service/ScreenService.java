package com.calvetia.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.Task;
import com.calvetia.content.TriggerScreen;
import com.calvetia.model.TaskExecutor;

/**
 * While alive, runs the screen tasks whose light matches when the screen turns on or off.
 * Screen on/off can only be received by a registered receiver.
 */
public class ScreenService extends Service {

	public static final String TAG = ScreenService.class.getSimpleName();

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "Brodcast received: " + intent.getAction());
			// Any action other than SCREEN_ON counts as off.
			final String light = Intent.ACTION_SCREEN_ON.equals(intent.getAction())
					? TriggerScreen.LIGHT_ON : TriggerScreen.LIGHT_OFF;
			// A throwaway executor that needs no mArgs. It runs the task lookup and actions off
			// the main thread.
			new Thread(new TaskExecutor(context) {
				@Override
				public void run() {
					for (Task task : mTaskManager.getTasks(CalvetiaContent.Tasks.TriggerType.SCREEN)) {
						// Assumes each SCREEN task holds a TriggerScreen. A null light matches
						// neither test, so that task never runs.
						String triggerLight = ((TriggerScreen) task.trigger).light;
						if (light.equals(triggerLight) || TriggerScreen.LIGHT_BOTH.equals(triggerLight)) {
							task.execActions(mContext);
						}
					}
				}
			}).start();
		}
	};

	@Override
	public void onCreate() {
		Log.d(TAG, "[onCreate]");
		super.onCreate();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		// These actions reach only a registered receiver, so the tasks run only while this service
		// lives.
		registerReceiver(mReceiver, intentFilter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "[onBind]");
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "[onStartCommand]");
		// START_STICKY lets the system recreate the service, and its registration, after a kill.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "[onDestroy]");
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

}
