/*
 * Stands in for Google Play services' com.google.android.gms.maps.GoogleMap, a map renderer. The
 * stand-in draws no map: its view (SupportMapFragment's) is a plain area. It keeps the camera
 * position, turns a tap on the view into the LatLng at that point around the camera target, and
 * snapshots the view. Display settings (map type, buildings, my-location layer) and markers are
 * accepted but not drawn.
 */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final SupportMapFragment mFragment;
    private CameraPosition mCameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2f);
    private OnMapClickListener mOnMapClickListener;

    GoogleMap(SupportMapFragment fragment) {
        mFragment = fragment;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    /**
     * Ignored here; Play services throws SecurityException without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMapType(int type) {
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    /** Markers are not drawn, so there is nothing to take off the view. */
    public void clear() {
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options);
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.mPosition;
    }

    /** Nothing is drawn, so the animation ends at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * Hands the callback a picture of the map's view.
     */
    public void snapshot(SnapshotReadyCallback callback) {
        View view = mFragment.getView();
        Bitmap snapshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(snapshot));
        // Called at once here; Play services delivers the snapshot later.
        callback.onSnapshotReady(snapshot);
    }

    /**
     * A tap at (x, y) on a view of width x height pixels: the view's centre is the camera target,
     * and a pixel spans the degrees of a 256-pixel world map at the camera's zoom.
     */
    void click(float x, float y, int width, int height) {
        if (mOnMapClickListener == null) {
            return;
        }
        // Linear in latitude here, unlike the Mercator projection of Play services maps.
        double degreesPerPixel = 360.0 / (256.0 * Math.pow(2, mCameraPosition.zoom));
        LatLng target = mCameraPosition.target;
        mOnMapClickListener.onMapClick(new LatLng(
                target.latitude - (y - height / 2f) * degreesPerPixel,
                target.longitude + (x - width / 2f) * degreesPerPixel));
    }
}
