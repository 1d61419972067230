/*
 * Stands in for Google Play services' com.google.android.gms.common.api.Scope: an OAuth 2.0 scope
 * a GoogleApiClient asks for.
 */
package com.google.android.gms.common.api;

public final class Scope {
    private final String mScopeUri;

    public Scope(String scopeUri) {
        mScopeUri = scopeUri;
    }

    public String getScopeUri() {
        return mScopeUri;
    }
}
