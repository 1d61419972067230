/*
 * Stands in for Google Play services' com.google.android.gms.maps.CameraUpdate: the camera
 * position a move or an animation ends at.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition mPosition;

    CameraUpdate(CameraPosition position) {
        mPosition = position;
    }
}
