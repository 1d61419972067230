/*
 * Bluetooth trigger settings: which connection changes to react to, and the address and name of
 * the device.
 */
package com.calvetia.content;

import android.text.TextUtils;

import com.calvetia.annotation.TaskTrigger;
import com.calvetia.content.CalvetiaContent.Tasks.TriggerType;
import com.google.gson.annotations.SerializedName;

@TaskTrigger(triggerType = TriggerType.BLUETOOTH)
public class TriggerBluetooth extends Trigger {

	public final static String WHEN_CONNECT = "when_connected";

	public final static String WHEN_DISCONNECT = "when_disconnected";

	public final static String DEVICE_ADDRESS = "device_address";

	public final static String DEVICE_NAME = "device_name";

	@SerializedName(WHEN_CONNECT)
	public boolean whenConnected;

	@SerializedName(WHEN_DISCONNECT)
	public boolean whenDisconnected;

	@SerializedName(DEVICE_ADDRESS)
	public String deviceAddress;

	@SerializedName(DEVICE_NAME)
	public String deviceName;

	@Override
	public boolean isValid() {
		// A trigger is valid only when at least one flag is set and the address is non-empty;
		// deviceName is not checked. For example, whenConnected true with a null address fails,
		// because TextUtils.isEmpty treats null as empty.
		return (this.whenConnected || this.whenDisconnected) && !TextUtils.isEmpty(this.deviceAddress);
	}
}
