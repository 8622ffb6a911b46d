/*
 * Stand-in for Google Analytics' CampaignTrackingReceiver (the analytics service is not rebuilt):
 * it takes the install referrer broadcast and does nothing with it.
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CampaignTrackingReceiver", "referrer: " + intent.getStringExtra("referrer"));
    }
}
