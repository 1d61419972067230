/*
 * Limit that lets a task run only when the screen's lock state matches the stored locking flag,
 * read from the keyguard at check time.
 */
package com.calvetia.content;

import android.app.KeyguardManager;
import android.content.Context;

import com.calvetia.annotation.LimitType;
import com.calvetia.util.LogUtil;
import com.google.gson.annotations.SerializedName;

/**
 * Required: Limit.getType reads this annotation and throws without it.
 */
@LimitType(CalvetiaContent.Limit.LimitType.SCREEN_LOCK)
public class ScreenLockLimit extends Limit {
    public static final String TAG = ScreenLockLimit.class.getName();


    // Gson 定義 (タスク制限:画面ロック)
    public static final String LOCKING = "locking";    // 画面ロックしているか

    @SerializedName(LOCKING)
    public boolean locking;

    @Override
    boolean isExecutable(Context context) {
        LogUtil.d(TAG, "[isExecutable] start.");

        // [SmartPhone TODO]: ロック判定方法は検討
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard is showing and input is restricted.
        boolean isLocked = keyguardManager.inKeyguardRestrictedInputMode();
        LogUtil.d(TAG, "[isExecutable] keyguardManager.inKeyguardRestrictedInputMode: " + isLocked);
        LogUtil.d(TAG, "[isExecutable] locking: " + locking);
        LogUtil.d(TAG, "[isExecutable] return -> " + (locking == isLocked));
        // locking = true allows execution only while locked; locking = false only while unlocked.
        if (locking == isLocked) {
            return true;
        }

        return false;
    }
}
