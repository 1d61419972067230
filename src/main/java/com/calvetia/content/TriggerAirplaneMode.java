/*
 * Airplane-mode trigger settings: the whenTurnOn and whenTurnOff flags, stored under the keys
 * given by the constants and false unless set.
 */
package com.calvetia.content;

import com.calvetia.annotation.TaskTrigger;
import com.calvetia.content.CalvetiaContent.Tasks.TriggerType;
import com.google.gson.annotations.SerializedName;

@TaskTrigger(triggerType = TriggerType.AIRPLANEMODE)
public class TriggerAirplaneMode extends Trigger {

	public final static String WHEN_TURN_ON = "when_turn_on";

	public final static String WHEN_TURN_OFF = "when_turn_off";

	@SerializedName(WHEN_TURN_ON)
	public boolean whenTurnOn;

	@SerializedName(WHEN_TURN_OFF)
	public boolean whenTurnOff;

}
