/*
 * Polls for apps that have come to the foreground and runs the actions of app-trigger tasks whose
 * package matches, then schedules itself again 5 seconds later. The last matched package is kept
 * under SAVE_KEY through SystemHelper, so a package equal to the stored one is skipped rather than
 * fired again. Package names come from usage events on Lollipop and later, and from running
 * processes before that.
 */
package com.calvetia.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.IntentService;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.Task;
import com.calvetia.content.TriggerApp;
import com.calvetia.helper.SystemHelper;
import com.calvetia.model.ServiceManager;
import com.calvetia.model.TaskManager;
import com.calvetia.util.LogUtil;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class ForegroundAppService extends IntentService {
	public static final String TAG = ForegroundAppService.class.getSimpleName();
	/**
	 * Key under which the last matched package name is stored between runs.
	 */
	private static final String SAVE_KEY = ForegroundAppService.class.getName();
	private static final String USAGE_STATS_SYSTEM_SERVICE = "usagestats";
	private static final SimpleDateFormat TIME_STAMP_FORMAT = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm:ss");
	/**
	 * Keeps only processes the system marks as IMPORTANCE_FOREGROUND.
	 */
	private static final Predicate<ActivityManager.RunningAppProcessInfo> FOREGROUND_APP_PREDICATE = new Predicate<ActivityManager.RunningAppProcessInfo>() {
		@Override
		public boolean apply(RunningAppProcessInfo processInfo) {
			return processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		}
	};

	public ForegroundAppService() {
		super(ForegroundAppService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String prevProcessName = SystemHelper.getValue(
				getApplicationContext(), SAVE_KEY);
		LogUtil.d(TAG, "[onHandleIntent] prevProcessName=" + prevProcessName);

		// Set when a listed package equals the stored one or a task fires. If it stays false, the
		// stored value is reset to an empty string; for example, stored "com.a" with an empty list
		// clears it, so the next appearance of com.a fires again.
		boolean exist = false;
		
		TaskManager tm = new TaskManager(this);
		List<Task> tasks = tm.getTasks(CalvetiaContent.Tasks.TriggerType.APP);

		List<String> packageNames;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Looks back 5000 ms, the same span as the reschedule delay below, so each poll covers
			// roughly the time since the previous one.
			packageNames = getLatestForegroundEventPackageNames(5000);
		} else {
			packageNames = getForegroundAppPackageNames();
		}

		String packageName;
		for (Iterator<String> itr = packageNames.iterator(); itr.hasNext();) {
			packageName = itr.next();
			LogUtil.d(TAG, "[onHandleIntent] packageName: " + packageName);

			// A package equal to the value stored by an earlier match is not checked against
			// tasks, but it still counts as existing, so the stored value is kept.
			if (packageName.equals(prevProcessName)) {
				LogUtil.d(TAG, "[onHandleIntent] process exists.");
				exist = true;
				continue;
			}

			Task task;
			TriggerApp trigger;
			// Every task whose trigger package matches runs, so two tasks on the same app both
			// fire. The cast to TriggerApp relies on getTasks(APP) returning only app triggers.
			for (Iterator<Task> it = tasks.iterator(); it.hasNext();) {
				task = it.next();
				trigger = (TriggerApp) task.trigger;
				if (packageName.equals(trigger.packageName)) {
					Bundle dataBundle = new Bundle();
					dataBundle.putString("APP_NAME", trigger.label);
					task.execActions(this, dataBundle);
					SystemHelper
							.mergeValue(this, SAVE_KEY, packageName);
					exist = true;
					LogUtil.d(TAG, "[onHandleIntent] update processName="
							+ packageName);
				}
			}
		}

		if (!exist) {
			SystemHelper.updateValue(getApplicationContext(),
					SAVE_KEY, "");
		}

		// The next poll is scheduled only on KitKat and later; on older releases nothing here
		// starts the service again.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ServiceManager serviceManager = new ServiceManager(getApplicationContext());
			serviceManager.startServiceExact(ForegroundAppService.class, System.currentTimeMillis() + 5000);
		}
	}

	//-- for version under 21 --//
	@SuppressWarnings("deprecation")
	private List<String> getForegroundAppPackageNames() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processInfoList = am
				.getRunningAppProcesses();
		Collection<RunningAppProcessInfo> foregroundProcesses = Collections2
				.filter(processInfoList, FOREGROUND_APP_PREDICATE);

		List<String> packageNames = new ArrayList<String>();
		for (RunningAppProcessInfo info : foregroundProcesses) {
			// The process name is used as the package name, which matches only for apps running in
			// their default process.
			packageNames.add(info.processName);
		}
		return packageNames;
	}

	//-- for version 21 and above --//
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private List<String> getLatestForegroundEventPackageNames(long sinceBeforeTimeMillis) {
		long now = System.currentTimeMillis();

		UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(USAGE_STATS_SYSTEM_SERVICE);
		UsageEvents usageEvents = usageStatsManager.queryEvents(
				now - sinceBeforeTimeMillis, now);
		List<String> packageNames = new ArrayList<String>();

		// Events are read in order and a package may repeat; for example, A, B, A moving to the
		// foreground gives [A, B, A], and the caller checks each entry.
		while (usageEvents.hasNextEvent()) {
			UsageEvents.Event event = new UsageEvents.Event();
			usageEvents.getNextEvent(event);

			if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
				packageNames.add(event.getPackageName());
			}
			LogUtil.d(TAG, "time: " + TIME_STAMP_FORMAT.format(new Date(event.getTimeStamp()))
					+ ", package: " + event.getPackageName() + ", type: "
					+ event.getEventType());
		}

		return packageNames;
	}
}
