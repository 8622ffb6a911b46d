/*
 * Stand-in for Google Analytics' Tracker: the analytics service is not rebuilt, so hits go nowhere.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    Tracker(String trackingId) {
    }

    public void send(Map<String, String> params) {
    }
}
