package com.calvetia.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.calvetia.model.BluetoothConnectTaskExecutor;
import com.calvetia.model.BluetoothDisconnectTaskExecutor;
import com.calvetia.model.TaskExecutor;

/**
 * While alive, runs the Bluetooth tasks when a device connects or disconnects.
 */
public class BluetoothService extends Service {

	public static final String TAG = BluetoothService.class.getSimpleName();

	/**
	 * One receiver per service instance: it is registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "Brodcast received: " + intent.getAction());
			// Only ACL_CONNECTED selects the connect tasks. Every other action, in practice
			// ACL_DISCONNECTED, runs the disconnect tasks.
			TaskExecutor executor = BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())
					? new BluetoothConnectTaskExecutor(context)
					: new BluetoothDisconnectTaskExecutor(context);
			// The extras hold the device as BluetoothDevice.EXTRA_DEVICE.
			executor.setArgs(intent.getExtras());
			new Thread(executor).start();
		}
	};

	@Override
	public void onCreate() {
		Log.d(TAG, "[onCreate]");
		super.onCreate();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		// Connect and disconnect are heard only while this registration lasts, so the service must
		// stay alive.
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
		// START_STICKY has the system recreate the service after a kill, and onCreate registers
		// the receiver again.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "[onDestroy]");
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

}
