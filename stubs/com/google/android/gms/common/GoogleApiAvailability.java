/*
 * Stands in for Google Play services' com.google.android.gms.common.GoogleApiAvailability. The
 * stand-in device has Play services, so availability answers SUCCESS and there is no error to
 * resolve or show.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public boolean isUserResolvableError(int errorCode) {
        // Always false, even for codes Play services could resolve.
        return false;
    }

    /**
     * @return null, as for SUCCESS: no error dialog exists for the stand-in's answers
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return null;
    }
}
