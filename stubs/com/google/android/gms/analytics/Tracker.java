/*
 * Stands in for Google Play services' com.google.android.gms.analytics.Tracker. There is no
 * analytics service behind the stand-in: hits are sent nowhere.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
