package com.m2.util;

/**
 * データ変換ユーティリティ
 */
public class Converter {

	/**
	 * Byte TO　KB
	 */
	public static double convKiroByte(long _byte) {

		long s = _byte / 1024L;
		return s;
	}

	/**
	 * Byte To MB
	 */
	public static long convMegaByte(long _byte) {

		// Each step truncates: 1,572,863 bytes give 1.
		long s = _byte / 1024L / 1024L;
		return s;
	}

	/**
	 * Byte To GB
	 */
	public static long convGigaByte(long _byte) {
		long s = _byte / 1024L / 1024L / 1024L;
		return s;
	}

}
