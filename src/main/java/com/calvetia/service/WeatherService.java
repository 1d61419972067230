/*
 * Checks weather-trigger tasks against OpenWeatherMap data and runs the actions of those whose
 * expected weather matches. Tasks are loaded and then skipped entirely when there is no network.
 * Otherwise they are narrowed to those whose inquiry times include the current hour. Each
 * remaining task fetches current weather or a daily forecast for its own coordinates and compares
 * the weather kind.
 */
package com.calvetia.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.Task;
import com.calvetia.content.TriggerWeather;
import com.calvetia.helper.OpenWeatherMapHelper;
import com.calvetia.model.TaskManager;
import com.calvetia.util.LogUtil;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.m2.util.AndroidUtil;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/**
 * 天気検知を行うクラス. OpenWeatherMapから天気情報を取得する
 * 
 */
@SuppressLint("NewApi")
public class WeatherService extends IntentService {

	public static final String TAG = WeatherService.class.getSimpleName();

	public WeatherService() {
		super(WeatherService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LogUtil.d(TAG, "[onHandleIntent]");
		TaskManager taskManager = new TaskManager(this);
		List<Task> tasks = taskManager.getTasks(CalvetiaContent.Tasks.TriggerType.WEATHER);

		// With no network, the loaded tasks are neither fetched nor run.
		if (!AndroidUtil.isNetworkConnected(getApplicationContext())) {
			Log.i(TAG, "Network is not connected.");
			return;
		}

		try {
			Collection<Task> enableTasks = filterEnableTask(tasks);

			for (Task task : enableTasks) {
				TriggerWeather trigger = (TriggerWeather) task.trigger;
				LogUtil.d(TAG, "[onHandleIntent] trigger json > "
						+ trigger.toJson());
				String res;
				Log.i("Calvetia", "Fetching weather information...");
				// "0" selects the current-weather call and "1" the daily forecast for dayCount
				// days; any other value throws.
				if (trigger.when.equals("0")) {
					res = OpenWeatherMapHelper.callCurrentWeatherApi(
							trigger.latitude, trigger.longitude);
				} else if (trigger.when.equals("1")) {
					res = OpenWeatherMapHelper.callDailyForecastApi(
							trigger.latitude, trigger.longitude,
							trigger.dayCount);
				} else {
					throw new IllegalStateException("when\u306e\u5024\u304c\u4e0d\u6b63\u3067\u3059\u3002 -> "
							+ trigger.when);
				}
				OpenWeatherMapHelper.Response weatherRes = new OpenWeatherMapHelper.Response(res);
				LogUtil.d(TAG, "weather -> " + weatherRes.toString());
				if (equalsWeather(weatherRes, trigger)) {
					LogUtil.d(TAG, "[onHandleIntent] execute weather task");
					task.execActions(this);
				}
			}
		} catch (Exception ex) {
			// Any failure, including the IllegalStateException above, is rethrown unchecked and
			// ends the loop, so later tasks in this run are not checked.
			throw new RuntimeException(ex);
		}
	}

	private Collection<Task> filterEnableTask(Collection<Task> tasks) {
		Calendar cal = Calendar.getInstance();
		// The hour is not zero-padded: at 9:30 the key is "9:00" and at 14:05 it is "14:00". It
		// must equal an inquiryTimes entry exactly.
		final String hourOfDay = cal.get(Calendar.HOUR_OF_DAY) + ":00";
		LogUtil.d(TAG, "[onHandleIntent] hourOfDay=" + hourOfDay);

		Predicate<Task> condition = new Predicate<Task>() {
			public boolean apply(Task task) {
				return ((TriggerWeather) task.trigger).inquiryTimes
						.contains(hourOfDay);
			}
		};
		// Collections2.filter returns a live view, so the predicate is evaluated as the caller
		// iterates.
		return Collections2.filter(tasks, condition);
	}

	/**
	 * 取得した天気が天気情報の登録と一致するか
	 */
	private boolean equalsWeather(OpenWeatherMapHelper.Response response, TriggerWeather trigger) {
		LogUtil.d(TAG, "[equalsWeather] trigger.dayCount = " + trigger.dayCount);
		// Maps dayCount to a zero-based response index: 0 and 1 both read entry 0, and 3 reads
		// entry 2.
		int index = trigger.dayCount == 0 ? 0 : (trigger.dayCount - 1);
		int weatherId = response.getWeatherId(index);
		OpenWeatherMapHelper.Weather responseWeather = OpenWeatherMapHelper.Response.getWeather(weatherId);
		OpenWeatherMapHelper.Weather triggerWeather = OpenWeatherMapHelper.Weather.fromCode(trigger.weather);
		// Weather values are compared by identity, so both ids must resolve to the same constant.
		return responseWeather == triggerWeather;
	}
}
