/*
 * Limit that passes only when the device's charging state equals the stored charging flag.
 */
package com.calvetia.content;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.calvetia.annotation.LimitType;
import com.calvetia.util.LogUtil;
import com.google.gson.annotations.SerializedName;

@LimitType(CalvetiaContent.Limit.LimitType.CHARGE)
public class ChargeLimit extends Limit {
    public static final String TAG = ChargeLimit.class.getName();

    public static final String CHARGING = "charging";

    @SerializedName(CHARGING)
    public boolean charging;

    @Override
    boolean isExecutable(Context context) {
        // Check for the status of charge.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // registerReceiver with a null receiver only returns the sticky battery-changed intent, so
        // nothing stays registered.
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        LogUtil.d(TAG, "[isExecutable] status = " + status);
        // Both CHARGING and FULL count as charging; a missing status (-1) counts as not charging.
        boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL);

        // For example, charging=false while the battery is discharging gives true.
        return (isCharging == charging);
    }
}
