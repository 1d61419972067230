/*
 * Runs the actions of Bluetooth tasks whose trigger device address equals that of the device
 * passed in mArgs under BluetoothDevice.EXTRA_DEVICE, provided the trigger's whenDisconnected flag
 * is set. It reads the same Bluetooth task list as the connect executor; only the flag checked
 * differs.
 */
package com.calvetia.model;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.Task;
import com.calvetia.content.TriggerBluetooth;
import com.calvetia.util.LogUtil;
import com.m2.util.CollectionUtil;

import java.util.List;

/**
 * Bluetoothデバイスが切断された時の処理を指定されたTaskに対して実施する.
 * 
 */
public class BluetoothDisconnectTaskExecutor extends TaskExecutor {

	private static final String TAG = BluetoothDisconnectTaskExecutor.class.getSimpleName();

	public BluetoothDisconnectTaskExecutor(Context context) {
		super(context);
	}

	@Override
	public void run() {

		LogUtil.d(TAG, "[run] start");

		BluetoothDevice device = mArgs.getParcelable(BluetoothDevice.EXTRA_DEVICE);
		LogUtil.d(TAG, "device: " + device.getAddress());

		// Bluetoothトリガーの登録を取得
		List<Task> tasks = mTaskManager.getTasks(CalvetiaContent.Tasks.TriggerType.BLUETOOTH);

		LogUtil.d(TAG, "tasks.size: " + tasks.size());

		if (CollectionUtil.isNotEmpty(tasks)) {
			for(Task task : tasks) {
				// トリガーから条件情報を取得
				TriggerBluetooth trigger = (TriggerBluetooth)task.trigger;
				// String.equals compares the addresses exactly, so case must match;
				// trigger.deviceAddress must be non-null.
				if (trigger.deviceAddress.equals(device.getAddress())) {
					if (trigger.whenDisconnected) {
						task.execActions(mContext);
					}
				}
			}
		}

		LogUtil.d(TAG, "[run] end");
	}
}
