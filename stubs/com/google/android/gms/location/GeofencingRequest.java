/*
 * Stands in for Google Play services' com.google.android.gms.location.GeofencingRequest: the
 * geofences to add in one GeofencingApi.addGeofences call.
 */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingRequest {
    private final List<Geofence> mGeofences;

    private GeofencingRequest(List<Geofence> geofences) {
        mGeofences = geofences;
    }

    public List<Geofence> getGeofences() {
        return mGeofences;
    }

    public static final class Builder {
        private final List<Geofence> mGeofences = new ArrayList<Geofence>();

        public Builder addGeofence(Geofence geofence) {
            mGeofences.add(geofence);
            return this;
        }

        public Builder addGeofences(List<Geofence> geofences) {
            mGeofences.addAll(geofences);
            return this;
        }

        /**
         * Accepts no geofences here, unlike Play services, which throws IllegalArgumentException.
         */
        public GeofencingRequest build() {
            return new GeofencingRequest(mGeofences);
        }
    }
}
