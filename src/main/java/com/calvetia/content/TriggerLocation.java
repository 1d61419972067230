/*
 * Location trigger settings: a point given as latitude and longitude strings, a distance, and
 * flags for firing on entering or exiting. It also holds the file name of a stored map image. The
 * VAR_ constants name the LATITUDE, LONGITUDE and ADDRESS variables.
 */
package com.calvetia.content;

import com.calvetia.annotation.TaskTrigger;
import com.calvetia.content.CalvetiaContent.Tasks.TriggerType;
import com.google.gson.annotations.SerializedName;

@TaskTrigger(triggerType = TriggerType.LOCATION)
public class TriggerLocation extends Trigger {

	public final static String LATITUDE = "latitude";

	public final static String LONGITUDE = "longitude";

	public final static String ENTERING = "entering";

	public final static String EXITING = "exiting";

	public final static String MAP_IMAGE_FILENAME = "map_image_filename";

	public final static String DISTANCE = "distance";

	public final static String VAR_LOCATION_LATITUDE = "LATITUDE";

	public final static String VAR_LOCATION_LONGITUDE = "LONGITUDE";

	public final static String VAR_LOCATION_ADDRESS = "ADDRESS";

	@SerializedName(LATITUDE)
	public String latitude;

	@SerializedName(LONGITUDE)
	public String longitude;

	@SerializedName(ENTERING)
	public boolean entering;

	@SerializedName(EXITING)
	public boolean exiting;

	@SerializedName(MAP_IMAGE_FILENAME)
	public String mapImageFilename;

	@SerializedName(DISTANCE)
	public int distance;
}
