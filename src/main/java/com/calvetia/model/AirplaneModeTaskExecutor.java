/*
 * Runs the actions of each airplane-mode task whose trigger matches the new state, which is read
 * as the boolean "state" from mArgs. Turning on matches tasks with whenTurnOn, turning off matches
 * those with whenTurnOff.
 */
package com.calvetia.model;

import android.content.Context;

import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.Task;
import com.calvetia.content.TriggerAirplaneMode;
import com.calvetia.util.LogUtil;
import com.m2.util.CollectionUtil;

import java.util.List;

public class AirplaneModeTaskExecutor extends TaskExecutor {

	private static final String TAG = AirplaneModeTaskExecutor.class.getSimpleName();
	
	public AirplaneModeTaskExecutor(Context context) {
		super(context);
	}
	
	@Override
	public void run() {

		LogUtil.d(TAG, "[run] start");
		
		List<Task> tasks = mTaskManager.getTasks(CalvetiaContent.Tasks.TriggerType.AIRPLANEMODE);

		if (CollectionUtil.isNotEmpty(tasks)) {
			// 機内モードの変化
			boolean state = mArgs.getBoolean("state");
			// タスクを順次処理
			for(Task task : tasks) {
				// トリガーから条件情報を取得
				TriggerAirplaneMode trigger = (TriggerAirplaneMode)task.trigger;
				// E.g. state true with whenTurnOn false skips the task even if whenTurnOff is set.
				if ((state && trigger.whenTurnOn) || (!state && trigger.whenTurnOff)) {
					task.execActions(mContext);
				}
			}
		}
		
		LogUtil.d(TAG, "[run] end");
		
	}
}
