/*
 * Stands in for Google Play services' com.google.android.gms.location.GeofencingEvent: reads the
 * transition that ProximityAlertReceiver put into the app's intent. The stand-in reports
 * transitions only, never an error.
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.Collections;
import java.util.List;

public final class GeofencingEvent {
    private final int mTransition;
    private final Location mLocation;
    private final List<Geofence> mGeofences;

    private GeofencingEvent(Intent intent) {
        mTransition = intent.getIntExtra(ProximityAlertReceiver.EXTRA_TRANSITION, -1);
        mLocation = intent.getParcelableExtra(ProximityAlertReceiver.EXTRA_LOCATION);
        mGeofences = Collections.singletonList(new Geofence.Builder()
                .setRequestId(intent.getStringExtra(ProximityAlertReceiver.EXTRA_REQUEST_ID))
                .build());
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    /**
     * Always false here, whereas Play services returns true when the event carries an error.
     */
    public boolean hasError() {
        return false;
    }

    /**
     * @return -1: the stand-in has no errors
     */
    public int getErrorCode() {
        return -1;
    }

    public int getGeofenceTransition() {
        return mTransition;
    }

    public Location getTriggeringLocation() {
        return mLocation;
    }

    public List<Geofence> getTriggeringGeofences() {
        return mGeofences;
    }
}
