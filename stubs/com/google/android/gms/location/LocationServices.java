/*
 * Stands in for Google Play services' com.google.android.gms.location.LocationServices: the
 * location API token and its fused-location and geofencing entry points, which the stand-in
 * hands to the framework's LocationManager.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static final GeofencingApi GeofencingApi = new GeofencingApi();
}
