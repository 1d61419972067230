/*
 * Part of the stand-in for Google Play services' geofencing (see GeofencingApi): receives a
 * framework proximity alert (LocationManager.KEY_PROXIMITY_ENTERING) for one geofence and, when
 * the geofence asked for that transition, sends the app's PendingIntent with the request id, the
 * transition and the location that GeofencingEvent.fromIntent reads. Declared in the app's
 * manifest as a (not exported) receiver.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

public class ProximityAlertReceiver extends BroadcastReceiver {
    private static final String TAG = ProximityAlertReceiver.class.getSimpleName();

    static final String EXTRA_REQUEST_ID = "com.google.android.gms.location.EXTRA_REQUEST_ID";
    static final String EXTRA_TRANSITION_TYPES = "com.google.android.gms.location.EXTRA_TRANSITION_TYPES";
    static final String EXTRA_TARGET = "com.google.android.gms.location.EXTRA_TARGET";
    static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_TRANSITION";
    static final String EXTRA_LOCATION = "com.google.android.gms.location.EXTRA_LOCATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only enter or exit is produced here; Play services can also report dwell.
        int transition = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false)
                ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
        if ((intent.getIntExtra(EXTRA_TRANSITION_TYPES, 0) & transition) == 0) {
            return;
        }
        Intent event = new Intent()
                .putExtra(EXTRA_REQUEST_ID, intent.getStringExtra(EXTRA_REQUEST_ID))
                .putExtra(EXTRA_TRANSITION, transition)
                .putExtra(EXTRA_LOCATION, FusedLocationProviderApi.lastLocation(context));
        PendingIntent target = intent.getParcelableExtra(EXTRA_TARGET);
        try {
            target.send(context, 0, event);
        } catch (PendingIntent.CanceledException e) {
            Log.w(TAG, "The geofence's PendingIntent was cancelled.", e);
        }
    }
}
