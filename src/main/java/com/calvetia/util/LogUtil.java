/*
 * Provides a debug-log call that does nothing with its tag or message.
 */
package com.calvetia.util;

public class LogUtil {
    
    public static void d(String tag, String msg) {
    }
}
