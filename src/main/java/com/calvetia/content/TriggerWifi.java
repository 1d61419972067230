package com.calvetia.content;

import com.calvetia.annotation.TaskTrigger;
import com.calvetia.content.CalvetiaContent.Tasks.TriggerType;
import com.google.gson.annotations.SerializedName;

@TaskTrigger(triggerType = TriggerType.WIFI)
public class TriggerWifi extends Trigger {

	public final static String TO_ON = "to_on";

	public final static String TO_OFF = "to_off";

	public final static String SSID = "ssid";

	/** SSID */
	public final static String VAR_SSID = "SSID";

	@SerializedName(TO_ON)
	public boolean toOn;

	@SerializedName(TO_OFF)
	public boolean toOff;

	@SerializedName(SSID)
	public String ssid;
}
