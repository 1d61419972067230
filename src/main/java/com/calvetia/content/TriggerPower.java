/*
 * Power trigger with a single flag, whenConnect, stored under the connect key and false unless
 * set.
 */
package com.calvetia.content;

import com.calvetia.annotation.TaskTrigger;
import com.calvetia.content.CalvetiaContent.Tasks.TriggerType;
import com.google.gson.annotations.SerializedName;

@TaskTrigger(triggerType = TriggerType.POWER)
public class TriggerPower extends Trigger {

	public final static String CONNECT = "connect";

	@SerializedName(CONNECT)
	public boolean whenConnect;
}
