/*
 * Reacts to battery values in mArgs by running battery tasks whose trigger level equals the
 * current level and whose charging mode fits the current status. The last seen level is kept under
 * "battery_last_level" through SystemHelper. run returns early when the level has not changed, so
 * a level fires tasks once per change rather than on every broadcast. Matching tasks get a Bundle
 * whose "LEVEL" entry is the level followed by a percent sign.
 */
package com.calvetia.model;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.Task;
import com.calvetia.content.TriggerBattery;
import com.calvetia.helper.SystemHelper;
import com.calvetia.util.LogUtil;
import com.m2.util.CollectionUtil;

import java.util.List;

/**
 * バッテリー変化による処理を指定されたTaskに対して実施する.
 *
 */
public class BatteryTaskExecutor extends TaskExecutor {

	private static final String TAG = BatteryTaskExecutor.class.getSimpleName();
    
    public BatteryTaskExecutor(Context context) {
        super(context);
    }

    @Override
    public void run() {

        LogUtil.d(TAG, "[run] start");
        
        // Bundle.getInt yields 0 for a missing key, so absent extras read as 0 rather than
        // failing.
        int scale = mArgs.getInt("scale");
        int level = mArgs.getInt("level");
        int status = mArgs.getInt("status");
        int plugged = mArgs.getInt("plugged");
        int temperature = mArgs.getInt("temperature");

        LogUtil.d(TAG, "$$$$$$ scale: " + scale);
        LogUtil.d(TAG, "$$$$$$ level: " + level);
        LogUtil.d(TAG, "$$$$$$ status: " + status);
        LogUtil.d(TAG, "$$$$$$ plugged: " + plugged);
        LogUtil.d(TAG, "$$$$$$ temperature: " + temperature);


        // A null or empty result means no level was stored yet; that case inserts the row instead
        // of updating it.
        String batteryLastLevel = SystemHelper.getValue(mContext, "battery_last_level");
        if (!TextUtils.isEmpty(batteryLastLevel)) {
            // E.g. stored "50" and level 50 returns without checking tasks; level 49 updates the
            // row to "49" and goes on. The new level is saved before any task runs.
            if (Integer.parseInt(batteryLastLevel) == level) {
                // 前回と同じ残量のため処理しない
                return;
            } else {
                int row = SystemHelper.updateValue(mContext,
                        "battery_last_level",
                        Integer.toString(level));

                LogUtil.d(TAG, "[run] updated system row: " + row);
            }
        } else {
            SystemHelper.addValue(
                    mContext,
                    "battery_last_level",
                    Integer.toString(level)
            );
        }

        // バッテリートリガーの登録を取得
        List<Task> batteryTaskList = mTaskManager.getTasks(CalvetiaContent.Tasks.TriggerType.BATTERY);

        LogUtil.d(TAG, "batteryTaskList.size: " + batteryTaskList.size());

        // タスクの実行
        if (CollectionUtil.isNotEmpty(batteryTaskList)) {
        	for(Task task : batteryTaskList) {

                // トリガーから条件情報を取得
                TriggerBattery trigger = (TriggerBattery)task.trigger;

                LogUtil.d(TAG, "trigger.battery.level: " + trigger.level);
                LogUtil.d(TAG, "trigger.battery.status: " + trigger.status);

                // バッテリー残量が条件に指定値のタスクのみ実行
                if (trigger.level == level) {

                    // 実行に必要な情報の格納
                    Bundle data = new Bundle();
                    // E.g. level 20 gives "20%".
                    data.putString("LEVEL", Integer.toString(level) + "%");

                    // 充電ステータスに応じて実行
                    // トリガーの status: 0=非充電時, 1=充電時, 2=両方
                    switch (status) {

                        // 充電中の場合
                        case BatteryManager.BATTERY_STATUS_CHARGING:    // 充電中
                        // CHARGING and FULL count as charging, matched by trigger status 1
                        // (charging) or 2 (both).
                        case BatteryManager.BATTERY_STATUS_FULL:
                        {
                            LogUtil.d(TAG, "receivce status is CHARGING or FULL");
                            if (trigger.status == 1
                                    || trigger.status == 2) {
                                LogUtil.d(TAG, "task execute [CHARGING or FULL]");
                                task.execActions(mContext, data);
                            }
                            break;
                        }
                        // 充電していない場合
                        case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        // DISCHARGING and NOT_CHARGING count as not charging, matched by trigger
                        // status 0 or 2.
                        case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        {
                            LogUtil.d(TAG, "receivce status is DISCHARGING or NOT_CHARGING");
                            if (trigger.status == 0
                                    || trigger.status == 2) {
                                LogUtil.d(TAG, "task execute [DISCHARGING or NOT_CHARGING]");
                                task.execActions(mContext, data);
                            }
                            break;
                        }
                        case BatteryManager.BATTERY_STATUS_UNKNOWN:
                        // For UNKNOWN or any other status, no task runs even when the level
                        // matches.
                        default:
                            LogUtil.d(TAG, "receivce status is unkown");
                            break;
                    }
                }
        	}
        }
        LogUtil.d(TAG, "[run] end");
    }
}
