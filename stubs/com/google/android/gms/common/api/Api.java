/*
 * Stands in for Google Play services' com.google.android.gms.common.api.Api: the token of an API
 * (LocationServices.API, Plus.API) that a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public final class Api {
}
