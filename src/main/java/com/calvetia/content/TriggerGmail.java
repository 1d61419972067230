/*
 * Gmail trigger settings: an account, subject text with the way to compare it, and a sender, plus
 * the SUBJECT and FROM variable name keys.
 */
package com.calvetia.content;

import com.calvetia.annotation.TaskTrigger;
import com.calvetia.content.CalvetiaContent.Tasks.TriggerType;
import com.google.gson.annotations.SerializedName;

@TaskTrigger(triggerType = TriggerType.GMAIL)
public class TriggerGmail extends Trigger {

	public final static String ACCOUNT = "account";

	public final static String SUBJECT = "subject";

	public final static String SUBJECT_COMPARISON_METHOD = "subject_comparison_method";

	public final static String FROM = "from";

	/** 件名 */
	public final static String VAR_SUBJECT = "SUBJECT";

	/** 送信元 */
	public final static String VAR_FROM = "FROM";

	@SerializedName(ACCOUNT)
	public String account;

	@SerializedName(SUBJECT)
	public String subject;

	@SerializedName(SUBJECT_COMPARISON_METHOD)
	public String subjectComparisonMethod;

	@SerializedName(FROM)
	public String from;

	/**
	 * Each comparison method carries an order number from 1 to 4. subjectComparisonMethod is a
	 * String, and this class does not convert between the two.
	 */
	public enum ComparisonMethod {
		MATCH_ALL(1), INCLUDE(2), FORWARD_MATCH(3), BACKWARD_MATCH(4);

		private int order;

		private ComparisonMethod(int order) {
			this.order = order;
		}

		public int order() {
			return this.order;
		}
	};
}
