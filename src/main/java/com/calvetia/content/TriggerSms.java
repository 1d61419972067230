/*
 * SMS trigger settings: the sender's phone number, a display name and the message body, plus the
 * FROM_PHONE_NUMBER and BODY variable name keys.
 */
package com.calvetia.content;

import com.calvetia.annotation.TaskTrigger;
import com.calvetia.content.CalvetiaContent.Tasks.TriggerType;
import com.google.gson.annotations.SerializedName;

@TaskTrigger(triggerType = TriggerType.SMS)
public class TriggerSms extends Trigger {

	public final static String FROM_PHONE_NUMBER = "from_phone_number";

	/**
	 * The key is used exactly as spelled in both JSON and Bundle, so changing it would stop values
	 * written under this spelling from being read.
	 */
	public final static String DISPLAY_NAME = "dispaly_name";

	public final static String BODY = "body";

	/** 差し出し人の電話番号 */
	public final static String VAR_FROM_PHONE_NUMBER = "FROM_PHONE_NUMBER";

	/** 本文 */
	public final static String VAR_BODY = "BODY";

	@SerializedName(FROM_PHONE_NUMBER)
	public String fromPhoneNumber;

	@SerializedName(DISPLAY_NAME)
	public String displayName;

	@SerializedName(BODY)
	public String body;
}
