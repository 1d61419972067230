/*
 * Runs CalendarTaskExecutor.exec() once for each intent delivered to this IntentService, on its
 * worker thread and one intent at a time. The executor is built in onCreate and dropped in
 * onDestroy, so it exists for as long as the service does.
 */
package com.calvetia.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.calvetia.model.CalendarTaskExecutor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * アラームでトリガーするServiceクラス.
 */
public class AlarmService extends IntentService {
	public static final String TAG = AlarmService.class.getSimpleName();
	private CalendarTaskExecutor executor;

	public AlarmService() {
		super(AlarmService.class.getName());
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "[onCreate]");
		super.onCreate();
		// Created here so it is ready before the first onHandleIntent call, which uses it
		// directly.
		executor = new CalendarTaskExecutor(getApplicationContext());
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "[onDestroy]");
		super.onDestroy();
		executor = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "[onBind]");
		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
		Log.d(TAG, "[onHandleIntent] time: " + format.format(new Date()));
		executor.exec();
	}

}
