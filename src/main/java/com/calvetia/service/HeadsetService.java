package com.calvetia.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.calvetia.receiver.HeadsetBroadcastReceiver;

/**
 * Keeps a headset receiver registered for as long as the service is alive.
 */
public class HeadsetService extends Service {

	public static final String TAG = HeadsetService.class.getSimpleName();
	/**
	 * Set in onCreate and unregistered in onDestroy.
	 */
	private HeadsetBroadcastReceiver mReceiver;

	@Override
	public void onCreate() {
		Log.d(TAG, "[onCreate]");
		super.onCreate();

		mReceiver = new HeadsetBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		// ACTION_HEADSET_PLUG is sticky: registering delivers the last plug event again, which is
		// no change, so it is skipped when one exists.
		HeadsetBroadcastReceiver.ignoreHeadsetAction = (registerReceiver(null, intentFilter) != null);
		// Must follow the ignoreHeadsetAction assignment, so the flag is already set when the
		// sticky event reaches mReceiver.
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
		// START_STICKY keeps the registration coming back after the system kills the service.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "[onDestroy]");
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

}
