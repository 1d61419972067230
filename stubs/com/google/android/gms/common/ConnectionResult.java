/*
 * Stands in for Google Play services' com.google.android.gms.common.ConnectionResult: the status
 * code constant the app compares with, and the type handed to OnConnectionFailedListener.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
