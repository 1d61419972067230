package com.calvetia.network;

import static com.calvetia.SavedTasks.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.widget.Spinner;

import com.calvetia.R;

import com.calvetia.content.TriggerWeather;
import com.calvetia.fragment.dialog.WeatherTriggerDialog;
import com.calvetia.helper.OpenWeatherMapHelper.Weather;
import com.calvetia.service.WeatherService;

import localserver.WeatherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/** Weather tasks checked by WeatherService against the OpenWeatherMap replacement. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTriggerTest {

    private WeatherServer server;

    @Before
    public void startServer() throws Exception {
        server = new WeatherServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A weather trigger at Tokyo station, asked at the current hour, as its dialog returns it. */
    private static TriggerWeather weather(Weather weather, String when, int dayCount) {
        TriggerWeather trigger = new TriggerWeather();
        trigger.when = when;
        trigger.dayCount = dayCount;
        trigger.weather = weather.code();
        trigger.latitude = "35.681";
        trigger.longitude = "139.767";
        trigger.mapImageFilename = "map_35.681_139.767.png";
        // The current hour, e.g. "9:00" at 09:xx, so the check fired now falls on one of the
        // task's inquiry times.
        trigger.inquiryTimes = new ArrayList<>(Collections.singletonList(
                Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":00"));
        return fromDialog(trigger);
    }

    /** The trigger's when and dayCount as the weather dialog gives them for the label the user picks. */
    private static TriggerWeather pickedDay(String label) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WeatherTriggerDialog dialog = new WeatherTriggerDialog();
        dialog.show(activity.getFragmentManager(), "weather");
        idle();
        Spinner when = dialog.getDialog().findViewById(R.id.trigger_weather_when);
        // Selects the entry whose label matches; an unmatched label leaves the spinner's default.
        for (int i = 0; i < when.getCount(); i++) {
            if (label.equals(when.getItemAtPosition(i))) {
                when.setSelection(i);
            }
        }
        return (TriggerWeather) dialog.getTrigger();
    }

    /** The hourly alarm that starting a weather task set goes off. */
    private static void hourlyCheck() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Starting a weather task set a repeating hourly alarm; firing it starts WeatherService,
        // which is run here.
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
        alarms.fireAlarm(alarm);
        runStartedService(WeatherService.class);
    }

    @Test
    public void currentWeatherTaskRunsWhenItsPlaceHasThatWeatherAndNotForAnother() {
        // Day 0 is the weather now at the point; the Sunny task's weather matches this code and
        // the Rain task's does not.
        server.setWeather("35.681", "139.767", 0, 800);
        long sunnyTask = save("Sunny", weather(Weather.SUNNY, TriggerWeather.WHEN_CURRENT, 0),
                notification("Sunny"));
        long rainTask = save("Rain", weather(Weather.RAIN, TriggerWeather.WHEN_CURRENT, 0),
                notification("Rain"));

        hourlyCheck();

        assertEquals("0 ", logText(sunnyTask));
        assertNull(logText(rainTask));
    }

    @Test
    public void forecastTaskComparesTheWeatherOfItsDay() {
        server.setWeather("35.681", "139.767", 0, 800);
        // Day 1 has another code, so only a task that compares tomorrow's weather can match it.
        server.setWeather("35.681", "139.767", 1, 601);
        // when and dayCount come from the dialog so the task matches what picking "Tomorrow"
        // saves.
        TriggerWeather tomorrow = pickedDay("Tomorrow");
        long snowTomorrow = save("Snow tomorrow", weather(Weather.SNOW, tomorrow.when, tomorrow.dayCount),
                notification("Snow tomorrow"));

        hourlyCheck();

        assertEquals("0 ", logText(snowTomorrow));
    }

    @Test
    public void offlineNoWeatherTaskRuns() {
        server.setWeather("35.681", "139.767", 0, 800);
        long sunnyTask = save("Sunny", weather(Weather.SUNNY, TriggerWeather.WHEN_CURRENT, 0),
                notification("Sunny"));
        // Offline only after saving, so the task is started but its check cannot fetch the
        // weather.
        goOffline();

        hourlyCheck();

        assertNull(logText(sunnyTask));
    }
}
