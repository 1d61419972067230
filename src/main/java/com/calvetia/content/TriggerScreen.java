/*
 * Screen trigger settings: light holds LIGHT_OFF "0", LIGHT_ON "1" or LIGHT_BOTH "2" as a string,
 * and is null until set.
 */
package com.calvetia.content;

import com.calvetia.annotation.TaskTrigger;
import com.calvetia.content.CalvetiaContent.Tasks.TriggerType;
import com.google.gson.annotations.SerializedName;

@TaskTrigger(triggerType = TriggerType.SCREEN)
public class TriggerScreen extends Trigger {

	public final static String LIGHT_OFF = "0";

	public final static String LIGHT_ON = "1";

	public final static String LIGHT_BOTH = "2";

	public final static String LIGHT = "light";

	@SerializedName(LIGHT)
	public String light;
}
