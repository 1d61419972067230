/*
 * Caches at startup whether the app is debuggable, so static code can ask without a Context.
 */
package com.m2.util;

/**
 * Application管理
 */
public class Application extends android.app.Application {

	private static boolean debuggable;


	@Override
	public void onCreate() {
		Application.debuggable = AndroidUtil.isDebaggable(this.getApplicationContext());
	}
	
	/**
	 * Reads false until onCreate has run.
	 */
	public static boolean isDebaggable() {
		return Application.debuggable;
	}
}
