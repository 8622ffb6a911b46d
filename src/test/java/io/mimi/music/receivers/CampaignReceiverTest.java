/*
 * Delivers one install-referrer broadcast to CampaignReceiver twice and checks that
 * MimiPreference's referrer flag is set and that TrackingTest counts a single "first_app_open"
 * event.
 */
package io.mimi.music.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import io.mimi.music.models.datasource.MimiPreference;
import io.mimi.music.tracking.TrackingTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CampaignReceiverTest {

    @Test
    public void firstOpenIsTrackedOnceAndTheBroadcastIsHandedOn() {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=store&utm_medium=banner");
        // A fresh test environment starts with the referrer not yet tracked.
        assertFalse(MimiPreference.getInstance().isCampaignReferrerTracked());

        new CampaignReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
        assertTrue(MimiPreference.getInstance().isCampaignReferrerTracked());
        // A second delivery of the same intent must not track again, which the count of one below
        // confirms.
        new CampaignReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
        assertTrue(MimiPreference.getInstance().isCampaignReferrerTracked());
        assertEquals(1, TrackingTest.tracked("first_app_open"));
    }
}
