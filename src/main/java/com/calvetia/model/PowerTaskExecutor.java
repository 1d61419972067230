package com.calvetia.model;

import android.content.Context;
import android.content.Intent;

import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.Task;
import com.calvetia.content.TriggerPower;
import com.calvetia.util.LogUtil;
import com.m2.util.CollectionUtil;

import java.util.List;

/**
 * Runs power tasks on a connect or disconnect: whenConnect tasks on connect, the others on
 * disconnect. Expects the broadcast's action as "action" in mArgs.
 */
public class PowerTaskExecutor extends TaskExecutor {

	private static final String TAG = PowerTaskExecutor.class.getSimpleName();

	public PowerTaskExecutor(Context context) {
		super(context);
	}

	@Override
	public void run() {

		LogUtil.d(TAG, "[run] start");

		List<Task> tasks = mTaskManager.getTasks(CalvetiaContent.Tasks.TriggerType.POWER);

		if (CollectionUtil.isNotEmpty(tasks)) {
			// 電源が接続されたか
			boolean connected = Intent.ACTION_POWER_CONNECTED.equals(mArgs.getString("action"));
			for (Task task : tasks) {
				// トリガーから条件情報を取得
				TriggerPower trigger = (TriggerPower) task.trigger;
				// Tasks with whenConnect true run only on connect; the others run only on
				// disconnect.
				if (trigger.whenConnect == connected) {
					task.execActions(mContext);
				}
			}
		}

		LogUtil.d(TAG, "[run] end");
	}
}
