/*
 * Battery limit holding a level stored as 'level'; isExecutable returns true whatever the level or
 * battery state.
 */
package com.calvetia.content;

import android.content.Context;

import com.calvetia.annotation.LimitType;
import com.google.gson.annotations.SerializedName;

@LimitType(CalvetiaContent.Limit.LimitType.BATTERY)
public class BatteryLimit extends Limit {
    public static final String LEVEL = "level";

    @SerializedName(LEVEL)
    public int level;

    @Override
    boolean isExecutable(Context context) {
        return true;
    }
}
