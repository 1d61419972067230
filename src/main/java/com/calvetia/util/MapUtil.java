package com.calvetia.util;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapUtil {

	/**
	 * Parses the Map.toString() form, e.g. "{a=1, b=2}", back into a map in the written order.
	 * The empty string written for a null map, and "{}", give an empty map; never null. A part
	 * without "=" is taken as the rest of the previous value, which held ", ".
	 */
	public static Map<String, String> convert(String text) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		// Any text of two characters or fewer, such as "" or "{}", yields an empty map.
		if (text == null || text.length() <= 2) {
			return map;
		}
		String key = null;
		// Strips the braces and splits on ", ". For example "{a=1, b=x, y}" gives a=1 and b="x,
		// y".
		for (String entry : text.substring(1, text.length() - 1).split(", ")) {
			int index = entry.indexOf('=');
			// A part without "=" that comes before any key is dropped. A key ends at the first
			// "=", so a key cannot hold "=".
			if (index < 0 && key != null) {
				map.put(key, map.get(key) + ", " + entry);
			} else if (index >= 0) {
				key = entry.substring(0, index);
				map.put(key, entry.substring(index + 1));
			}
		}
		return map;
	}
}
