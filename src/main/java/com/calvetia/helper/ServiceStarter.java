package com.calvetia.helper;

import android.app.AlarmManager;
import android.content.Context;

import com.calvetia.content.CalvetiaContent.Tasks.TriggerType;
import com.calvetia.model.ServiceManager;
import com.calvetia.service.AlarmService;
import com.calvetia.service.BatteryService;
import com.calvetia.service.BluetoothService;
import com.calvetia.service.ForegroundAppService;
import com.calvetia.service.HeadsetService;
import com.calvetia.service.ScreenService;
import com.calvetia.service.WeatherService;

import java.util.Calendar;

/**
 * トリガーの種類に応じた監視Serviceを起動する.
 */
public class ServiceStarter {

	private ServiceManager mServiceManager;

	public ServiceStarter(Context context) {
		mServiceManager = new ServiceManager(context);
	}

	/**
	 * 監視用のServiceを持たないトリガー(LOCATION, WIFI, POWER, BOOT, SMS, GMAIL, AIRPLANEMODE)では何もしない.
	 */
	public void start(TriggerType triggerType) {
		switch (triggerType) {
			case CALENDAR:
				// The alarm is armed only while the service is not running.
				if (!mServiceManager.isRunningService(AlarmService.class)) {
					// 15秒毎
					mServiceManager.startServiceRepeat(AlarmService.class, System.currentTimeMillis(), 15000L);
				}
				break;
			case APP:
				if (!mServiceManager.isRunningService(ForegroundAppService.class)) {
					// 5秒毎
					mServiceManager.startServiceRepeat(ForegroundAppService.class, System.currentTimeMillis(), 5000L);
				}
				break;
			case WEATHER:
				// WeatherService matches the current hour ("H:00"), so it runs at the top of every
				// hour, from the next one on.
				Calendar next = Calendar.getInstance();
				// For example 14:37:12 becomes 15:00:00.000, and 23:37 rolls over to 00:00 of the
				// next day.
				next.add(Calendar.HOUR_OF_DAY, 1);
				next.set(Calendar.MINUTE, 0);
				next.set(Calendar.SECOND, 0);
				next.set(Calendar.MILLISECOND, 0);
				// There is no running check here. Re-arming replaces the earlier alarm, because
				// ServiceManager reuses one PendingIntent per service class.
				mServiceManager.startServiceRepeat(WeatherService.class, next.getTimeInMillis(), AlarmManager.INTERVAL_HOUR);
				break;
			case BATTERY:
				// These services hold a registered receiver, so they are started once and kept
				// alive.
				mServiceManager.startServiceIfStopping(BatteryService.class);
				break;
			case SCREEN:
				mServiceManager.startServiceIfStopping(ScreenService.class);
				break;
			case HEADSET:
				mServiceManager.startServiceIfStopping(HeadsetService.class);
				break;
			case BLUETOOTH:
				mServiceManager.startServiceIfStopping(BluetoothService.class);
				break;
			default:
				break;
		}
	}
}
