/*
 * Handles an install-referrer broadcast in three passes over the same intent. Once per install it
 * hands the "referrer" extra to Analytics and sets a preference flag, so later broadcasts skip
 * that step. It then checks the action and the extra, clips the referrer to a size limit and
 * passes it on together with a pending result from goAsync. Finally, any non-null referrer is
 * URL-decoded as UTF-8 and handed to N.a().a(...).
 */
package io.mimi.music.controller.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import b.u.N;

import c.a.a.w;
import c.d.a.a.b.e_2;
import c.d.a.a.j.h.L;
import c.d.a.a.j.h.j;
import c.d.a.a.j.h.m;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import player.app.core.tracking.analytics.Analytics;
import player.app.core.data.source.AppPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class CampaignReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        boolean referrerTracked = AppPreferences.getInstance().preferences
                .getBoolean("io.mimi.music.models.datasource.MimiPreference.KEY_CAMPAIGN_REFERRER_TRACKED", false);
        // Track the campaign referrer only once
        if (!referrerTracked) {

            String referrer = intent.getStringExtra("referrer");
            Analytics.getInstance().trackReferrer(referrer);

            AppPreferences.getInstance().preferences.edit()
                    .putBoolean("io.mimi.music.models.datasource.MimiPreference.KEY_CAMPAIGN_REFERRER_TRACKED", true)
                    .apply();
        }

        CampaignTrackingReceiver tracker = new CampaignTrackingReceiver();

        m manager = m.a(context);
        j logger = manager.a();
        if ( intent == null ) {
            logger.d("CampaignTrackingReceiver received null intent");
        } else {
            String referrer = intent.getStringExtra("referrer");

            String action = intent.getAction();
            logger.a("CampaignTrackingReceiver received", action);
            // Both conditions must hold: the action must equal the install-referrer action and the
            // extra must be non-empty. A missing or empty extra takes the else branch and is only
            // logged.
            if ( "com.android.vending.INSTALL_REFERRER".equals(action) && !TextUtils.isEmpty(referrer) ) {

                // Clip the referrer to the supported size
                int limit =  L.b();
                // Example: with a limit of 100 and a referrer of 130 characters, the first 100
                // characters are kept, and the size and the limit are logged.
                if ( referrer.length() > limit ) {
                    logger.b("Campaign data exceed the maximum supported size and will be clipped. size, limit", referrer.length(), limit);
                    referrer = referrer.substring(0, limit);
                }

                // goAsync keeps this broadcast alive after onReceive returns. The pending result is
                // handed on together with the tracker.
                final PendingResult result = goAsync();
                // The pending result travels inside e_2 with the tracker. onReceive returns
                // without waiting for this call to complete.
                manager.c().a(referrer, new e_2(tracker, result));
            } else {
                logger.d("CampaignTrackingReceiver received unexpected intent without referrer extra");
            }
        }

        new w();
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            // "malformed" is passed on only if UTF-8 decoding throws, as on a broken percent-escape.
            String encodedInvite = "malformed";
            try {
                encodedInvite = java.net.URLDecoder.decode(referrer, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
                // same behavior as not setting encodedInvite thus doing nothing
            }
            // Reached for every non-null referrer, so either the decoded text or the placeholder
            // is forwarded. A null referrer skips this call.
            N.a().a(encodedInvite);
        }

    }

}
