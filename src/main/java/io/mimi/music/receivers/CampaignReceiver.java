/*
 * Handles a broadcast carrying a "referrer" extra. The first time, it reports a first open with
 * that referrer through TrackingManager and records in MimiPreference that this was done. Every
 * broadcast, first or not, is then handed on to the Google Analytics and Adjust referrer
 * receivers.
 */
package io.mimi.music.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

import io.mimi.music.models.datasource.MimiPreference;
import io.mimi.music.tracking.TrackingManager;

public class CampaignReceiver extends BroadcastReceiver {
    private static final String TAG = CampaignReceiver.class.getSimpleName();
    private static final String PLAY_STORE_REFERRER_KEY = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isTracked = MimiPreference.getInstance().isCampaignReferrerTracked();
        if (!isTracked) {
            // A missing extra yields null, which is logged and passed on to tracking as is.
            String referrer = intent.getStringExtra(PLAY_STORE_REFERRER_KEY);
            Log.d(TAG, "### referrer: " + referrer);
            // The flag is set only after this call returns, so if tracking throws, the flag stays
            // unset.
            TrackingManager.getInstance().trackFirstOpen(referrer);

            // set tracking flag
            MimiPreference.getInstance().setCampaignReferrerTracked(true);
        }

        // pass intent along the chain for other Tracking referrers
        new CampaignTrackingReceiver().onReceive(context, intent);
        // Like the Analytics hand-off above, this runs outside the flag check, so both receivers
        // see every broadcast.
        new AdjustReferrerReceiver().onReceive(context, intent);
    }
}
