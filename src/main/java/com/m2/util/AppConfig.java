/*
 * Static key-value settings are read from a properties file in the app's assets and then looked up
 * by key from anywhere.
 */
package com.m2.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppConfig {
	
	/**
	 * This is shared by all callers, and each load adds to it, so a key loaded twice keeps the
	 * later value.
	 */
	private static Properties conf = new Properties();

	public final static String DEFAULT_CONFIG_FILE_NAME = "app_config";

    private AppConfig(){}

	public static void load(Context context) throws IOException {
		AppConfig.load(context, DEFAULT_CONFIG_FILE_NAME);
	}

    public static void load(Context context, String fileName) throws IOException {

        InputStream is = null;
        try {
            // set .properties file from assets directory
            is = context.getResources().getAssets().open(fileName);
            // load properties
            AppConfig.conf.load(is);
        } finally {
            if(is != null) try { is.close(); } catch (IOException e) {}
        }
    }

	/**
	 * Returns null for a key that is absent, or for any key before load has run.
	 */
	public static String get(String key) {
		return (String) AppConfig.conf.get(key);
	}
}
