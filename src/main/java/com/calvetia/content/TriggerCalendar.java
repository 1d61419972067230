/*
 * Calendar trigger that keeps one "0" or "1" flag per month, weekday, day, hour and five-minute
 * slot, and tests a Calendar against them. For month, weekday, day and hour, a category with no
 * "1" matches any time, so its enable method passes. Minute has no such fallback. getBundle stores
 * the five arrays directly under their keys.
 */
package com.calvetia.content;

import android.os.Bundle;

import com.calvetia.annotation.TaskTrigger;
import com.calvetia.content.CalvetiaContent.Tasks.TriggerType;
import com.google.gson.annotations.SerializedName;
import com.m2.util.ArrayUtil;

import java.util.Arrays;
import java.util.Calendar;

@TaskTrigger(triggerType = TriggerType.CALENDAR)
public class TriggerCalendar extends Trigger {

	public final static String MONTH = "month";

	public final static String WEEKDAY = "weekday";

	public final static String DAY = "day";

	public final static String HOUR = "hour";

	public final static String MINUTE = "minute";

	@SerializedName(MONTH)
	public String[] month = new String[12];

	@SerializedName(WEEKDAY)
	public String[] weekday = new String[7];

	/**
	 * Indexes 0 to 30 stand for days 1 to 31, which is why enableDay subtracts one from
	 * DAY_OF_MONTH.
	 */
	@SerializedName(DAY)
	public String[] day = new String[32];

	@SerializedName(HOUR)
	public String[] hour = new String[24];

	/**
	 * Twelve slots, one per five minutes: the index is minute / 5, so :00 is slot 0 and :55 is
	 * slot 11.
	 */
	@SerializedName(MINUTE)
	public String[] minute = new String[12];

	public TriggerCalendar() {
		// Every slot starts at "0", so a new trigger has no setting in any category and the arrays
		// hold no nulls.
		Arrays.fill(month, "0");
		Arrays.fill(weekday, "0");
		Arrays.fill(day, "0");
		Arrays.fill(hour, "0");
		Arrays.fill(minute, "0");
	}

	public boolean hasMonthSetting() {
		return ArrayUtil.contains("1", month);
	}

	public boolean hasWeekdaySetting() {
		return ArrayUtil.contains("1", weekday);
	}

	public boolean hasHourSetting() {
		return ArrayUtil.contains("1", hour);
	}

	public boolean hasDaySetting() {
		return ArrayUtil.contains("1", day);
	}

	public boolean hasMinuteSetting() {
		return ArrayUtil.contains("1", minute);
	}

	public boolean enableMonth(Calendar calendar) {
		// Calendar.MONTH is zero-based (January is 0), so it indexes the twelve slots directly.
		return (this.month[calendar.get(Calendar.MONTH)].equals("1")) || !this.hasMonthSetting();
	}

	public boolean enableWeekday(Calendar calendar) {
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives indexes 0 to
		// 6 with Sunday first.
		return (this.weekday[calendar.get(Calendar.DAY_OF_WEEK) - 1].equals("1")) || !this.hasWeekdaySetting();
	}

	public boolean enableDay(Calendar calendar) {
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// the last slot of the day array stands for "end of month"
		int lastIndex = this.day.length - 1;
		// Example: on 30 April, day equals maxDay 30, so the check passes if slot 31 or slot 29
		// (day 30) is "1", or if no day is set at all.
		return ((day == maxDay) && ((this.day[lastIndex].equals("1")))) || ((this.day[calendar.get(Calendar.DAY_OF_MONTH) - 1].equals("1"))) || !this.hasDaySetting();
	}

	public boolean enableHour(Calendar calendar) {
		// HOUR_OF_DAY runs from 0 to 23 and indexes the slots directly.
		return (this.hour[calendar.get(Calendar.HOUR_OF_DAY)].equals("1")) || !this.hasHourSetting();
	}

	/**
	 * At 10:35 the minute is 35, which is divisible by 5, so slot 7 is checked. At 10:37 the
	 * result is false whatever the flags hold, and an all-"0" array never matches.
	 */
	public boolean enableMinute(Calendar calendar) {
		// minute slots are in steps of 5 minutes
		return ((calendar.get(Calendar.MINUTE) % 5) == 0) && (this.minute[calendar.get(Calendar.MINUTE)
				/ 5].equals("1"));
	}

	@Override
	public Bundle getBundle() {
		Bundle bundle = new Bundle();
		bundle.putStringArray(MONTH, this.month);
		bundle.putStringArray(WEEKDAY, this.weekday);
		bundle.putStringArray(DAY, this.day);
		bundle.putStringArray(HOUR, this.hour);
		bundle.putStringArray(MINUTE, this.minute);
		return bundle;
	}
}
