/*
 * Stands in for Google Play services' com.google.android.gms.location.GeofencingApi. The
 * framework does the geofencing: each geofence becomes a LocationManager proximity alert whose
 * PendingIntent reaches ProximityAlertReceiver, which hands the transition on to the app's
 * PendingIntent in the form GeofencingEvent.fromIntent reads.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.List;

public final class GeofencingApi {

    GeofencingApi() {
    }

    /**
     * Adds the request's geofences, replacing any with the same request id; their transitions are
     * reported through pendingIntent.
     */
    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
            PendingIntent pendingIntent) {
        Context context = client.getContext();
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (Geofence geofence : request.getGeofences()) {
            Intent alert = newAlertIntent(context, geofence.mRequestId)
                    .putExtra(ProximityAlertReceiver.EXTRA_TRANSITION_TYPES, geofence.mTransitionTypes)
                    .putExtra(ProximityAlertReceiver.EXTRA_TARGET, pendingIntent);
            locationManager.addProximityAlert(geofence.mLatitude, geofence.mLongitude,
                    geofence.mRadius, geofence.mExpirationDuration,
                    PendingIntent.getBroadcast(context, 0, alert, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // Always status 0, even with location off, where Play services reports
        // GEOFENCE_NOT_AVAILABLE.
        return new PendingResult<Status>(new Status(0));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> geofenceRequestIds) {
        Context context = client.getContext();
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String requestId : geofenceRequestIds) {
            PendingIntent alert = PendingIntent.getBroadcast(context, 0,
                    newAlertIntent(context, requestId), 0);
            locationManager.removeProximityAlert(alert);
            alert.cancel();
        }
        return new PendingResult<Status>(new Status(0));
    }

    /** One alert per request id: the id is the intent's data, which tells PendingIntents apart. */
    private static Intent newAlertIntent(Context context, String requestId) {
        return new Intent(context, ProximityAlertReceiver.class)
                .setData(Uri.fromParts("geofence", requestId, null))
                .putExtra(ProximityAlertReceiver.EXTRA_REQUEST_ID, requestId);
    }
}
