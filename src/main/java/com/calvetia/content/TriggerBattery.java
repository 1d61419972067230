/*
 * Battery trigger settings: a status taken from STATUS_DOWN, STATUS_UP or STATUS_BOTH, plus a
 * level and a temperature.
 */
package com.calvetia.content;

import com.calvetia.annotation.TaskTrigger;
import com.calvetia.content.CalvetiaContent.Tasks.TriggerType;
import com.google.gson.annotations.SerializedName;

@TaskTrigger(triggerType = TriggerType.BATTERY)
public class TriggerBattery extends Trigger {

	public final static String STATUS = "status";

	public final static String LEVEL = "level";

	public final static String TEMPERATURE = "temperature";

	public final static String VAR_LEVEL = "LEVEL";

	public final static int STATUS_DOWN = 0;

	public final static int STATUS_UP = 1;

	public final static int STATUS_BOTH = 2;

	@SerializedName(STATUS)
	public int status;

	/**
	 * Gson runs the no-argument constructor, so level and temperature stay -1 when the JSON omits
	 * them, while status falls to 0, which equals STATUS_DOWN.
	 */
	@SerializedName(LEVEL)
	public int level = -1;

	@SerializedName(TEMPERATURE)
	public double temperature = -1;
}
