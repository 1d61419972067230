package com.calvetia.model;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.calvetia.util.LogUtil;

/**
 * トリガー監視用Serviceの起動・停止を行うクラス. 定期起動はAlarmManagerで行い、
 * 繰り返し起動と時刻指定起動は同じPendingIntentを使うので、stopServiceRepatでどちらも取り消せる.
 */
public class ServiceManager {

	private static final String TAG = ServiceManager.class.getSimpleName();

	private Context mContext;

	public ServiceManager(Context context) {
		mContext = context;
	}

	/**
	 * 指定のServiceが起動中か
	 */
	@SuppressWarnings("deprecation")
	public boolean isRunningService(Class<?> serviceClass) {
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			// Services are matched by fully qualified class name.
			if (serviceClass.getName().equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * firstMillis(エポックミリ秒)から intervalMillis 毎にServiceを起動する. スリープ中も起動する.
	 */
	public void startServiceRepeat(Class<?> serviceClass, long firstMillis, long intervalMillis) {
		LogUtil.d(TAG, "[startServiceRepeat] " + serviceClass.getSimpleName() + ", interval: " + intervalMillis);
		// RTC_WAKEUP wakes the device. Since the PendingIntent is shared, this replaces any
		// earlier alarm for the same service class, repeating or exact.
		getAlarmManager().setRepeating(AlarmManager.RTC_WAKEUP, firstMillis, intervalMillis, getPendingIntent(serviceClass));
	}

	/**
	 * atMillis(エポックミリ秒)に一度だけServiceを起動する.
	 */
	public void startServiceExact(Class<?> serviceClass, long atMillis) {
		LogUtil.d(TAG, "[startServiceExact] " + serviceClass.getSimpleName() + ", at: " + atMillis);
		// RTC does not wake the device, so a due alarm fires at the next wake-up. It shares the
		// repeat's PendingIntent and replaces that repeat.
		getAlarmManager().setExact(AlarmManager.RTC, atMillis, getPendingIntent(serviceClass));
	}

	/**
	 * 起動中でなければServiceを起動する.
	 */
	public void startServiceIfStopping(Class<?> serviceClass) {
		if (!isRunningService(serviceClass)) {
			LogUtil.d(TAG, "[startServiceIfStopping] " + serviceClass.getSimpleName());
			mContext.startService(new Intent(mContext, serviceClass));
		}
	}

	/**
	 * 起動中ならServiceを停止する. 停止中のServiceにはstopServiceが何もしない.
	 */
	public void stopServiceIfStarting(Class<?> serviceClass) {
		LogUtil.d(TAG, "[stopServiceIfStarting] " + serviceClass.getSimpleName());
		mContext.stopService(new Intent(mContext, serviceClass));
	}

	/**
	 * 繰り返し(および時刻指定)の起動を取り消し、Serviceを停止する.
	 */
	public void stopServiceRepat(Class<?> serviceClass) {
		LogUtil.d(TAG, "[stopServiceRepat] " + serviceClass.getSimpleName());
		// Cancelling needs an equal PendingIntent: the same request code 0 and an Intent for the
		// same component.
		getAlarmManager().cancel(getPendingIntent(serviceClass));
		mContext.stopService(new Intent(mContext, serviceClass));
	}

	private AlarmManager getAlarmManager() {
		return (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
	}

	private PendingIntent getPendingIntent(Class<?> serviceClass) {
		// Request code 0 plus the service's component gives exactly one PendingIntent per service
		// class.
		return PendingIntent.getService(mContext, 0, new Intent(mContext, serviceClass), PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
