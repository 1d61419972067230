package com.calvetia.geofence;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calvetia.helper.LocationTaskHelper;
import com.calvetia.util.LogUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes geofences by request id; the result is broadcast as ACTION_GEOFENCES_REMOVE.
 */
public class GeofenceRemover implements GoogleApiClient.ConnectionCallbacks {

    private static final String TAG = GeofenceRemover.class.getSimpleName();

    public static final String ACTION_GEOFENCES_REMOVE = "com.calvetia.geofence.ACTION_GEOFENCES_REMOVE";

    private Context mContext;
    private GoogleApiClient mClient;
    /**
     * Ids collect until removeGeofence; the same list is sent and later broadcast, so it must not
     * change while a removal is pending.
     */
    private List<String> mRequestIds = new ArrayList<String>();

    public GeofenceRemover(Context context) {
        mContext = context;
    }

    public void addRemoveRequestId(String requestId) {
        mRequestIds.add(requestId);
    }

    /** Connects to the location service and removes the geofences once connected. */
    public void removeGeofence() {
        // A new client is built on each call; it is disconnected in the result callback, because
        // removal runs only after the connection completes.
        mClient = new GoogleApiClient.Builder(mContext)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .build();
        mClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        LocationServices.GeofencingApi.removeGeofences(mClient, mRequestIds)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        LogUtil.d(TAG, "[onResult] status: " + status.getStatusCode());
                        // setPackage limits delivery to this app's receivers. The broadcast
                        // carries the ids and status code for every result, failures included.
                        mContext.sendBroadcast(new Intent(ACTION_GEOFENCES_REMOVE)
                                .setPackage(mContext.getPackageName())
                                .putExtra(LocationTaskHelper.EXTRA_GEOFENCES_IDS,
                                        mRequestIds.toArray(new String[mRequestIds.size()]))
                                .putExtra(LocationTaskHelper.EXTRA_GEOFENCES_STATUS,
                                        status.getStatusCode()));
                        mClient.disconnect();
                    }
                });
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Only logged; nothing is retried here.
        LogUtil.d(TAG, "[onConnectionSuspended] cause: " + cause);
    }
}
