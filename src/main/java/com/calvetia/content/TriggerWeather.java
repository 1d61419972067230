/*
 * Weather trigger settings: when to check (WHEN_CURRENT or WHEN_DAILY), the weather to match, a
 * location with its map image file, a day count and a list of inquiry times.
 */
package com.calvetia.content;

import com.calvetia.annotation.TaskTrigger;
import com.calvetia.content.CalvetiaContent.Tasks.TriggerType;
import com.google.gson.annotations.SerializedName;
import com.m2.util.StringUtil;

import java.util.ArrayList;

@TaskTrigger(triggerType = TriggerType.WEATHER)
public class TriggerWeather extends Trigger {

	public final static String WHEN = "when";

	public final static String WEATHER = "weather";

	public final static String LATITUDE = "latitude";

	public final static String LONGITUDE = "longitude";

	public final static String MAP_IMAGE_FILENAME = "map_image_filename";

	public final static String DAY_COUNT = "day_count";

	public final static String INQUIRY_TIMES = "inquiry_times";

	/** 当日 */
	public final static String WHEN_CURRENT = "0";

	/** 毎日 */
	public final static String WHEN_DAILY = "1";

	@SerializedName(WHEN)
	public String when;

	@SerializedName(WEATHER)
	public String weather;

	@SerializedName(LATITUDE)
	public String latitude;

	@SerializedName(LONGITUDE)
	public String longitude;

	@SerializedName(MAP_IMAGE_FILENAME)
	public String mapImageFilename;

	@SerializedName(DAY_COUNT)
	public int dayCount;

	/**
	 * The field is declared as ArrayList because that is the collection type Trigger's Bundle code
	 * accepts; a List-typed field would make it throw IllegalStateException.
	 */
	@SerializedName(INQUIRY_TIMES)
	public ArrayList<String> inquiryTimes;

	@Override
	public boolean isValid() {
		// A trigger is valid only if the five strings pass StringUtil.isNotEmpty, dayCount is at
		// least 1, and inquiryTimes is non-null with at least one entry. The null test comes first
		// so isEmpty is never called on null.
		return StringUtil.isNotEmpty(this.when, this.weather, this.latitude, this.longitude, this.mapImageFilename)
				&& (this.dayCount > 0) && (this.inquiryTimes != null) && (!this.inquiryTimes.isEmpty());
	}
}
