/*
 * Stands in for Google Play services' com.google.android.gms.common.api.Status: the outcome of a
 * call, 0 for success.
 */
package com.google.android.gms.common.api;

public final class Status {
    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * Negative codes fail here, unlike Play services.
     */
    public boolean isSuccess() {
        return mStatusCode == 0;
    }
}
