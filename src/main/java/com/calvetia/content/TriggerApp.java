/*
 * App trigger settings holding an app label and a package name under their SerializedName keys,
 * plus the APP_NAME variable name constant.
 */
package com.calvetia.content;

import com.calvetia.annotation.TaskTrigger;
import com.calvetia.content.CalvetiaContent.Tasks.TriggerType;
import com.google.gson.annotations.SerializedName;

@TaskTrigger(triggerType = TriggerType.APP)
public class TriggerApp extends Trigger {

	public final static String LABEL = "label";

	public final static String PACKAGE_NAME = "package_name";

	/** アプリ名 */
	public final static String VAR_APP_NAME = "APP_NAME";

	@SerializedName(LABEL)
	public String label;

	@SerializedName(PACKAGE_NAME)
	public String packageName;
}
