/*
 * Handles geofence transition intents from Play services location. Each triggering geofence's
 * request id is read as a task id, and that task's actions run when the transition matches the
 * enter or exit flag on its TriggerLocation. Every task gets the same bundle, holding the
 * triggering location's latitude, longitude and a reverse-geocoded address. The TaskManager is
 * created in onCreate and cleared in onUnbind.
 */
package com.calvetia.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.calvetia.content.Task;
import com.calvetia.content.TriggerLocation;
import com.calvetia.model.TaskManager;
import com.calvetia.util.LogUtil;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class GeofenceService extends IntentService {

	public static final String TAG = GeofenceService.class.getSimpleName();
	private TaskManager taskManager;

	public GeofenceService() {
		super("GeofenceService");
	}

	@Override
	public void onCreate() {
		LogUtil.d(TAG, "[onCreate]");
		super.onCreate();

		taskManager = new TaskManager(this.getApplicationContext());
	}

	@Override
	public void onDestroy() {
		LogUtil.d(TAG, "[onDestroy]");
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LogUtil.d(TAG, "[onHandleIntent]");
		GeofencingEvent event = GeofencingEvent.fromIntent(intent);
		// On error, only the code is logged and no task runs.
		if (event.hasError()) {
			int errorCode = event.getErrorCode();
			Log.e(TAG,
					"LocationClient has error, errorCode: " + errorCode);
			return;
		}

		int transition = event.getGeofenceTransition();
		Location loc = event.getTriggeringLocation();
		Log.i("Calvetia", String.format(
				"geofence trigger -> transition: %s, latitude: %s, longitude: %s",
				transition, loc.getLatitude(), loc.getLongitude()));

		Bundle bundle = new Bundle();
		bundle.putString("LATITUDE", Double.toString(loc.getLatitude()));
		bundle.putString("LONGITUDE", Double.toString(loc.getLongitude()));
		// The address is looked up once per event, before the loop. It may be an empty string or a
		// fixed message when geocoding gives nothing.
		bundle.putString("ADDRESS",
				getAddress(loc.getLatitude(), loc.getLongitude()));

		List<Geofence> geofences = event.getTriggeringGeofences();

		for (Geofence geofence : geofences) {
			String taskId = geofence.getRequestId();
			LogUtil.d(TAG, "[onHandleIntent] geofence request taskId: " + taskId);

			// Request ids must be decimal task ids; a non-numeric id makes Long.parseLong throw
			// NumberFormatException.
			Task task = taskManager.getTask(Long.parseLong(taskId));
			TriggerLocation trigger = (TriggerLocation) task.trigger;
			// && binds tighter than ||, so this reads (enter and trigger.entering) or (exit and
			// trigger.exiting). Any other transition, such as dwell, runs nothing.
			if (transition == Geofence.GEOFENCE_TRANSITION_ENTER
					&& trigger.entering || transition == Geofence.GEOFENCE_TRANSITION_EXIT
					&& trigger.exiting) {
				task.execActions(getApplicationContext(), bundle);
			}
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		taskManager = null;
		return super.onUnbind(intent);
	}

	/**
	 * 緯度、経度から住所を取得する。
	 */
	@NonNull
	private String getAddress(double latitude, double longitude) {

		List<Address> addresses;
		try {
			Geocoder geocoder = new Geocoder(this, Locale.getDefault());
			// Asks for at most 3 results. All of them are logged below, but only the first is
			// used.
			addresses = geocoder.getFromLocation(latitude, longitude, 3);
		} catch (IOException ex) {
			Log.e("Calvetia", ex.getMessage(), ex);
			// A geocoder I/O failure yields an empty address, and the task actions still run with
			// it.
			return "";
		}

		if (addresses.isEmpty()) {
			Log.i(TAG,
					String.format("Could not get addresses for lat=%s, lon=%s.",
							latitude, longitude));
			return "";
		}

		Address address = addresses.get(0);
		int maxAddressLineIndex = address.getMaxAddressLineIndex();
		StringBuilder builder = new StringBuilder();
		for (Address a : addresses) {
			StringBuilder lines = new StringBuilder();
			for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
				lines.append(a.getAddressLine(i)).append(" ");
			}
			Log.i(TAG, "finded address -> " + lines.toString());
		}
		// Joins the first address's lines, each followed by a space; for example, lines "1-2" and
		// "Tokyo" give "1-2 Tokyo ".
		for (int i = 0; i <= maxAddressLineIndex; i++) {
			LogUtil.d(TAG, "address: " + i + ": " + address.getAddressLine(i));
			builder.append(address.getAddressLine(i)).append(" ");
		}

		// This is empty only when the first address has no lines, that is, when
		// getMaxAddressLineIndex is -1.
		if (builder.length() == 0) {
			// 空だったら住所が得られないことを伝える情報を追加
			return "Unable to get address.";
		}

		// Reverses space-separated words, not lines, so "1-2 Chiyoda Tokyo " becomes "Tokyo
		// Chiyoda 1-2 "; split drops the trailing empty token. Locale.JAPAN is ja_JP, so other
		// Japanese locales take the else branch.
		if (Locale.getDefault().equals(Locale.JAPAN)) {
			// 日本の場合、住所(文字列)を逆順にする
			List<String> list = Lists
					.reverse(Arrays.asList(builder.toString().split(" ")));
			StringBuilder reversed = new StringBuilder();
			for (String s : list) {
				reversed.append(s);
				reversed.append(" ");
			}
			return reversed.toString();
		} else {
			return builder.toString();
		}
	}

}
