/*
 * Runs the actions of WIFI-triggered tasks when a Wi-Fi network connects or disconnects. run()
 * reads a NetworkInfo and an optional WifiInfo from mArgs, ignores non-Wi-Fi networks, and under a
 * class-wide lock picks the connect or disconnect path. On connect it stores the current SSID (or
 * BSSID) as the connected_wifi_ssid row of the System content table and executes tasks whose
 * trigger has toOn. On disconnect, where the WifiInfo yields no SSID, it reads that row back,
 * executes tasks with toOff using the stored name, and deletes the row. That row is the only link
 * between a connect event and the later disconnect event.
 */
package com.calvetia.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.Task;
import com.calvetia.content.TriggerWifi;
import com.calvetia.util.LogUtil;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;

import java.util.Collection;
import java.util.List;

public class WifiTaskExecutor extends TaskExecutor {

    /**
     * An SSID containing this text is treated as unknown, and getTargetSsid falls back to the
     * BSSID.
     */
    private static final String UNKNOWN_SSID = "unknown ssid";

    private static final String TAG = WifiTaskExecutor.class.getSimpleName();

    public WifiTaskExecutor(Context context) {
        super(context);
    }

    @Override
    public void run() {

        // mArgs must hold a NetworkInfo under "networkInfo"; it is used below without a null
        // check.
        NetworkInfo networkInfo = (NetworkInfo) mArgs.get("networkInfo");
        LogUtil.d(TAG, "[run] Network state: " + networkInfo.getState()
                + ", detailedState: " + networkInfo.getDetailedState()
                + ", typeName: " + networkInfo.getTypeName()
                + ", extraInfo: " + networkInfo.getExtraInfo());

        // Only wifi
        if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            LogUtil.d(TAG, "[run] Not wifi.");
            return;
        }

        // The lock is on the class object, so executors created for separate broadcasts, each on
        // its own thread, take turns. One event's read, execute and write of the stored SSID row
        // finishes before the next event starts.
        synchronized (getClass()) {
            if (isConnected(networkInfo)) {
                LogUtil.d(TAG, "[run] connected.");
                String ssid = getTargetSsid();
                // The row is written before any task runs, so the SSID is stored even when no task
                // matches.
                updateConnectedWifiSsid(ssid);
                execTask(true, ssid);
            }
            else if (isDisconnected(networkInfo)) {
                LogUtil.d(TAG, "[run] disconnected.");
                // The stored SSID is read before the row is removed; reversing the two calls would
                // leave the tasks with nothing to match.
                execTask(false, getLastConnectedWifiSsid());
                removeConnectedWifiSsid();
            }
            else {
                LogUtil.d(TAG, "[run] no action.");
            }
        }
    }

    private boolean isConnected(NetworkInfo networkInfo) {
        // A connected state with no usable SSID or BSSID fails here and also fails isDisconnected,
        // so it ends in the "no action" branch.
        return (networkInfo.getState() == NetworkInfo.State.CONNECTED
            && networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED
            && !TextUtils.isEmpty(getTargetSsid()));
    }

    private boolean isDisconnected(NetworkInfo networkInfo) {
        // Also requiring a stored SSID means that once the row is deleted, repeated disconnect
        // broadcasts do nothing. toOff tasks therefore run once per stored connection.
        return (networkInfo.getState() == NetworkInfo.State.DISCONNECTED
            && networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED
            && TextUtils.isEmpty(getTargetSsid())
            && !TextUtils.isEmpty(getLastConnectedWifiSsid()));
    }

    @NonNull
    private String getTargetSsid() {
        // If there is no WifiInfo, the result is "", the same as a blank SSID and BSSID.
        WifiInfo wifiInfo = (WifiInfo) mArgs.get("wifiInfo");

        if (wifiInfo == null) {
            LogUtil.d(TAG, "[getTargetSsid] return blank");
            return "";
        }
        String ssid = wifiInfo.getSSID();
        if (TextUtils.isEmpty(ssid) || ssid.contains(UNKNOWN_SSID)) {
            ssid = wifiInfo.getBSSID();
        }

        if (TextUtils.isEmpty(ssid)) {
            LogUtil.d(TAG, "[getTargetSsid] return blank");
            return "";
        }
        else {
            LogUtil.d(TAG, "[getTargetSsid] return " + ssid.replaceAll("\"", ""));
            // Every double quote is stripped because getSSID returns UTF-8 names in quotes; for
            // example, "\"HomeNet\"" becomes HomeNet, the form stored and compared with
            // trigger.ssid.
            return ssid.replaceAll("\"", "");
        }
    }

    /**
     * condition true selects tasks with toOn set (connect); false selects tasks with toOff set
     * (disconnect).
     */
    private void execTask(final boolean condition, String ssid) {

        List<Task> wifiTasks = mTaskManager.getTasks(CalvetiaContent.Tasks.TriggerType.WIFI);
        if (wifiTasks.isEmpty()) {
            return;
        }

        // Collections2.filter returns a lazy view, so the predicate and its log lines run during
        // the loop below, not here. Every WIFI task's trigger is cast to TriggerWifi.
        Collection<Task> availableTasks = Collections2.filter(wifiTasks, new Predicate<Task>() {
            @Override
            public boolean apply(Task task) {
                LogUtil.d(TAG, "[apply] task=" + task.taskId);
                LogUtil.d(TAG, "[apply] toOff=" + ((TriggerWifi) task.trigger).toOff);
                LogUtil.d(TAG, "[apply] toOn=" + ((TriggerWifi) task.trigger).toOn);
                return condition ? ((TriggerWifi) task.trigger).toOn
                                 : ((TriggerWifi) task.trigger).toOff;
            }
        });

        Bundle data = new Bundle();
        // ssid is null when no stored row existed, so the bundle gets "" in that case.
        data.putString("SSID", Strings.nullToEmpty(ssid));
        LogUtil.d(TAG, "$$$$$$$$$$$$$$$$$ " + ssid);

        for (Task task : availableTasks) {

            // A blank trigger.ssid matches any network; otherwise only an exact match with the
            // quote-stripped SSID or BSSID runs the task's actions.
            TriggerWifi trigger = (TriggerWifi) task.trigger;
            // Check SSID
            if (!TextUtils.isEmpty(trigger.ssid) && !trigger.ssid.equals(ssid)) {
                continue;
            }

            task.execActions(mContext, data);
        }
    }

    /**
     * Deleting before inserting keeps at most one connected_wifi_ssid row written by this class.
     */
    void updateConnectedWifiSsid(String ssid) {

        // Remove existing values
        removeConnectedWifiSsid();

        // Insert new values
        ContentValues values = new ContentValues();
        values.put("key", "connected_wifi_ssid");
        values.put("value", ssid);
        mContext.getContentResolver().insert(CalvetiaContent.System.CONTENT_URI, values);

        LogUtil.d(TAG, "[updateConnectedWifiSsid] insert ssid: " + ssid);
    }

    void removeConnectedWifiSsid() {
        String where = "key = ?";
        String[] selectionArgs = new String[] {"connected_wifi_ssid"};
        int row = mContext.getContentResolver().delete(CalvetiaContent.System.CONTENT_URI, where, selectionArgs);
        LogUtil.d(TAG, "[removeConnectedWifiSsid] delete row: " + row);
    }

    /**
     * Returns the value column of the first matching row, or null when there is none. The cursor
     * is closed in finally whether or not the read succeeds.
     */
    String getLastConnectedWifiSsid() {
        String selection = "key = ?";
        String[] selectionArgs = new String[] {"connected_wifi_ssid"};
        Cursor cursor = null;
        String connectedWifiSsid = null;

        try {
            cursor = mContext.getContentResolver().query(CalvetiaContent.System.CONTENT_URI, null, selection, selectionArgs, null);
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                int valueColumnIndex = cursor.getColumnIndex("value");
                connectedWifiSsid = cursor.getString(valueColumnIndex);
            }
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        LogUtil.d(TAG, "[getConnectedWifiSsid] return \"" + connectedWifiSsid + "\"");
        return connectedWifiSsid;
    }
}
