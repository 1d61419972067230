package com.calvetia.helper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calvetia.content.Task;
import com.calvetia.content.TriggerLocation;
import com.calvetia.service.GeofenceService;
import com.calvetia.util.LogUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the geofences of location tasks, one per task with the task id as its request id;
 * their transitions reach GeofenceService. The result is broadcast as ACTION_GEOFENCES_ADD.
 */
public class LocationTaskHelper implements GoogleApiClient.ConnectionCallbacks {

    private static final String TAG = LocationTaskHelper.class.getSimpleName();

    public static final String ACTION_GEOFENCES_ADD = "com.calvetia.geofence.ACTION_GEOFENCES_ADD";
    public static final String EXTRA_GEOFENCES_IDS = "com.calvetia.geofence.EXTRA_GEOFENCES_IDS";
    public static final String EXTRA_GEOFENCES_STATUS = "com.calvetia.geofence.EXTRA_GEOFENCES_STATUS";

    private Context mContext;
    private GoogleApiClient mClient;
    private List<Geofence> mGeofences = new ArrayList<Geofence>();

    public LocationTaskHelper(Context context) {
        mContext = context;
    }

    public LocationTaskHelper addGeofence(Task task) {
        // The task's trigger must be a TriggerLocation; otherwise the cast throws
        // ClassCastException.
        TriggerLocation trigger = (TriggerLocation) task.trigger;
        // Transitions are OR-ed bit flags; with neither entering nor exiting set the mask is 0.
        int transitions = (trigger.entering ? Geofence.GEOFENCE_TRANSITION_ENTER : 0)
                | (trigger.exiting ? Geofence.GEOFENCE_TRANSITION_EXIT : 0);
        mGeofences.add(new Geofence.Builder()
                .setRequestId(Long.toString(task.taskId))
                .setCircularRegion(Double.parseDouble(trigger.latitude),
                        Double.parseDouble(trigger.longitude), trigger.distance)
                .setTransitionTypes(transitions)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build());
        return this;
    }

    public LocationTaskHelper addGeofences(List<Task> tasks) {
        for (Task task : tasks) {
            addGeofence(task);
        }
        return this;
    }

    /** Connects to the location service and adds the geofences once connected. */
    public void request() {
        mClient = new GoogleApiClient.Builder(mContext)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .build();
        mClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Ids are copied into a final array so the asynchronous callback broadcasts exactly what
        // was requested.
        final String[] requestIds = new String[mGeofences.size()];
        for (int i = 0; i < requestIds.length; i++) {
            requestIds[i] = mGeofences.get(i).getRequestId();
        }
        // Request code 0 with FLAG_UPDATE_CURRENT gives every registration the same PendingIntent,
        // so all geofences deliver to one GeofenceService intent.
        PendingIntent pendingIntent = PendingIntent.getService(mContext, 0,
                new Intent(mContext, GeofenceService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        LocationServices.GeofencingApi.addGeofences(mClient,
                new GeofencingRequest.Builder().addGeofences(mGeofences).build(), pendingIntent)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        LogUtil.d(TAG, "[onResult] status: " + status.getStatusCode());
                        // setPackage limits delivery to this app's receivers; the status code is
                        // sent for success and failure alike.
                        mContext.sendBroadcast(new Intent(ACTION_GEOFENCES_ADD)
                                .setPackage(mContext.getPackageName())
                                .putExtra(EXTRA_GEOFENCES_IDS, requestIds)
                                .putExtra(EXTRA_GEOFENCES_STATUS, status.getStatusCode()));
                        // The client lives from request until this result; each request call
                        // builds a new one.
                        mClient.disconnect();
                    }
                });
    }

    @Override
    public void onConnectionSuspended(int cause) {
        LogUtil.d(TAG, "[onConnectionSuspended] cause: " + cause);
    }
}
