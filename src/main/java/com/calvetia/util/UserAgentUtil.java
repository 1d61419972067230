/*
 * Builds a user-agent string from the app name, a hyphen and AndroidUtil's version name, adding a
 * trailing "d" when AndroidUtil.isDebaggable returns true.
 */
package com.calvetia.util;

import android.content.Context;

import com.calvetia.R;
import com.m2.util.AndroidUtil;

public class UserAgentUtil {

    /**
     * UserAgentを返します。
     * @return UserAgent
     */
    public static String getUserAgent(Context context) {
        return context.getString(R.string.app_name) + "-" + AndroidUtil.getVersionName(context) + (AndroidUtil.isDebaggable(context) ? "d" : "");
    }
}
