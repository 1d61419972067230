/*
 * Boot trigger with no settings besides the inherited type code.
 */
package com.calvetia.content;

import com.calvetia.annotation.TaskTrigger;
import com.calvetia.content.CalvetiaContent.Tasks.TriggerType;

@TaskTrigger(triggerType = TriggerType.BOOT)
public class TriggerBoot extends Trigger {
}
