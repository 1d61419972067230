/*
 * Stands in for Google Play services' com.google.android.gms.common.api.PendingResult. The
 * stand-in's calls finish before they return, so the result is at hand and goes straight to the
 * callback.
 */
package com.google.android.gms.common.api;

public final class PendingResult<R> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(mResult);
    }
}
