/*
 * Computes the great-circle distance between two latitude/longitude points given in degrees, using
 * the spherical law of cosines for the central angle and then converting that angle to statute
 * miles, yards or kilometres.
 */
package com.calvetia.util;

public class LocationUtil {

	public static enum UNIT{
		MILE,
		YARD,
		KILO
	}
	
	/**
	 * get distance in kilo.
	 */
	public static double get(double lat1, double lon1, double lat2, double lon2) {
		return get(lat1, lon1, lat2, lon2, UNIT.KILO);
	}
	public static double get(double lat1, double lon1, double lat2, double lon2, UNIT unit) {
		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1))
				* Math.sin(deg2rad(lat2))
				+ Math.cos(deg2rad(lat1))
				* Math.cos(deg2rad(lat2))
				* Math.cos(deg2rad(theta));

		// rounding can push the cosine just outside [-1, 1]
		dist = Math.min(1.0, Math.max(-1.0, dist));
		dist = Math.acos(dist);
		dist = rad2deg(dist);
		// Degrees of arc times 60 nautical miles per degree times 1.1515 statute miles per
		// nautical mile, so 1 degree gives about 69.09 miles; MILE keeps this value and the other
		// units scale it.
		dist = dist * 60 * 1.1515;
		
		switch (unit) {
			case MILE:
				break;
			case YARD:
				dist = dist * 1760;
				break;
			case KILO:
				dist = dist * 1.609344;
				break;
		}

		return (dist);
	}

	private static double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	private static double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}
}
