/*
 * Stands in for Google Play services' com.google.android.gms.maps.model.Marker: a marker that
 * GoogleMap.addMarker placed.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng mPosition;

    public Marker(MarkerOptions options) {
        mPosition = options.getPosition();
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
