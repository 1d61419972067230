/*
 * Keeps a BatteryBroadcastReceiver registered for battery-change broadcasts for as long as this
 * started service lives. Registration happens in onCreate and is undone in onDestroy. START_STICKY
 * asks the system to recreate the service after it is killed, and that recreation registers the
 * receiver again. Binding is not supported.
 */
package com.calvetia.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.calvetia.receiver.BatteryBroadcastReceiver;

public class BatteryService extends Service {

	public static final String TAG = BatteryService.class.getSimpleName();
	private BatteryBroadcastReceiver mReceiver;

	@Override
	public void onCreate() {
		Log.d(TAG, "[onCreate]");
		super.onCreate();

		mReceiver = new BatteryBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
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
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "[onDestroy]");
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

}
