/*
 * Reports app events to Google Analytics and to a second tracker held in mMixpanelTracker, through
 * one lazily created instance. initialize must run first, since every tracking call uses the
 * context and trackers it stores. Each public track method builds a JSONObject of properties in a
 * private helper and hands it to trackEvent(name, properties), which sends the name as a Google
 * Analytics action under category "Action" and passes name and properties to mMixpanelTracker.a.
 * Google Analytics receives only the name; the properties go only to the second tracker.
 */
package io.mimi.music.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.l;

import io.mimi.music.models.entities.Sound;

import java.util.Set;

import org.json.JSONObject;

public class TrackingManager {
    private static final String TAG = TrackingManager.class.getSimpleName();

    private static TrackingManager sInstance = null;

    private Tracker mGoogleTracker;
    private l mMixpanelTracker;
    private Context mContext;

    private TrackingManager() {
    }

    public static synchronized TrackingManager getInstance() {
        if (sInstance == null) {
            sInstance = new TrackingManager();
        }

        return sInstance;
    }

    public void initialize(@NonNull Context context, @NonNull String analyticsId,
                           @NonNull String mixpanelToken) {
        mContext = context;
        initializeGoogleAnalytics(analyticsId);
        initializeMixpanelAnalytics(mixpanelToken);
    }

    private void initializeGoogleAnalytics(@NonNull String analyticsId) {
        mGoogleTracker = GoogleAnalytics.getInstance(mContext).newTracker(analyticsId);
    }

    private void initializeMixpanelAnalytics(@NonNull String mixpanelToken) {
        mMixpanelTracker = l.a(mContext, mixpanelToken);
    }

    /**
     * Returns null if anything fails, for example a missing audio service; trackEvent then sends
     * nothing for the event.
     */
    private JSONObject getTrackingProperties(@NonNull Sound sound, int duration,
                                             int mimification, boolean withVolume) {
        JSONObject properties = null;

        try {
            AudioManager audioManager =
                    (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            // Casting to float before dividing keeps the fraction: stream volume 7 of maximum 15
            // gives 0.4667 instead of the 0 that integer division would give.
            float volume = ((float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) /
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            boolean isHeadphones = audioManager.isWiredHeadsetOn();

            properties = new JSONObject();
            properties.put("title", sound.title);
            properties.put("genre", sound.genre);
            properties.put("artist", sound.artist);
            properties.put("duration", duration);
            properties.put("headphones_plugged", isHeadphones);
            // Play-song calls pass false with a placeholder mimification of 0, so neither key
            // appears; song-completed calls pass true and include both.
            if (withVolume) {
                properties.put("mimification", mimification);
                properties.put("volume", volume);
            }

        } catch (Exception e) {
            properties = null;
        }

        return properties;
    }

    private JSONObject getEnterAppProperties(boolean isFirstStart) {
        JSONObject properties = null;

        try {
            properties = new JSONObject();
            properties.put("first_start", isFirstStart);

            // The first-start flag is cleared here, before the event is sent, so every later
            // isFirstAppStart returns false.
            if (isFirstStart) {
                UserDefaults.setFirstAppStart(mContext, false);
            }
        } catch (Exception e) {
            properties = null;
        }

        return properties;
    }

    @Nullable
    public JSONObject getLowMemoryProperties() {
        JSONObject properties = null;

        try {
            ActivityManager activityManager =
                    (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);

            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), PackageManager.GET_ACTIVITIES);

            properties = new JSONObject();
            properties.put("manufacturer", Build.MANUFACTURER);
            properties.put("model", Build.MODEL);
            properties.put("android_release_version", Build.VERSION.RELEASE);
            properties.put("android_api_version", Build.VERSION.SDK_INT);
            properties.put("version_name", pInfo.versionName);
            properties.put("version_code", pInfo.versionCode);
            // Bytes are divided twice by 1024 to give whole mebibytes: 1,610,612,736 bytes becomes
            // 1536.
            properties.put("available_memory", (int) (memoryInfo.availMem / 1024 / 1024));
            properties.put("threshold", (int) (memoryInfo.threshold / 1024 / 1024));
            properties.put("low_memory", memoryInfo.lowMemory);
        } catch (Exception e) {
            properties = null;
        }

        return properties;
    }

    @Nullable
    private JSONObject getPFirstOpenProperties(@Nullable String campaignReferrer) {
        JSONObject properties = null;

        try {
            // A null or empty referrer leaves properties null, so trackPFirstOpen sends no event
            // at all.
            if (!TextUtils.isEmpty(campaignReferrer)) {
                // A leading '?' lets Uri.parse read the referrer as a query string:
                // "utm_source=a&utm_medium=b" becomes the properties {utm_source: a, utm_medium:
                // b}. A name repeated in the query appears once, with its first value.
                String campaignQuery = campaignReferrer.startsWith("?") ?
                        campaignReferrer : "?" + campaignReferrer;

                Uri uri = Uri.parse(campaignQuery);
                Set<String> params = uri.getQueryParameterNames();

                properties = new JSONObject();
                for (String param : params) {
                    String value = uri.getQueryParameter(param);

                    properties.put(param, value);
                }
            }
        } catch (Exception e) {
            properties = null;
        }

        return properties;
    }

    /**
     * Only the action name is sent to Google Analytics; no properties are attached to this hit.
     */
    private void trackRawGoogleEvent(@NonNull String action) {
        mGoogleTracker.send(new HitBuilders.EventBuilder().setCategory("Action")
                .setAction(action).build());
    }

    /**
     * Unlike the two-argument overload, this one always sends and catches nothing, so calling it
     * before initialize throws.
     */
    public void trackEvent(@NonNull String eventName) {
        trackRawGoogleEvent(eventName);
        mMixpanelTracker.a(eventName, null);
    }

    public void trackEvent(@NonNull String eventName, @Nullable JSONObject properties) {
        // A null properties object, which the helpers return on failure, skips both trackers;
        // errors while sending are swallowed so tracking never interrupts the caller.
        if (properties != null) {
            try {
                trackRawGoogleEvent(eventName);
                mMixpanelTracker.a(eventName, properties);
            } catch (Exception e) {
                // tracking failures are ignored
            }
        }
    }

    public void trackPFirstOpen(@Nullable String campaignReferrer) {
        JSONObject properties = getPFirstOpenProperties(campaignReferrer);
        trackEvent(TrackingEvent.EVENT_P_FIRST_OPEN, properties);
    }

    public void trackLowMemoryEvent() {
        JSONObject properties = getLowMemoryProperties();
        trackEvent(TrackingEvent.EVENT_LOW_MEMORY, properties);
    }

    public void trackPlaySongEvent(@NonNull Sound sound, int duration) {
        JSONObject properties = getTrackingProperties(sound, duration, 0, false);
        trackEvent(TrackingEvent.EVENT_PLAY_SONG, properties);
    }

    public void trackSongCompletedEvent(@NonNull Sound sound, int duration, int mimification) {
        JSONObject properties = getTrackingProperties(sound, duration, mimification, true);
        trackEvent(TrackingEvent.EVENT_SONG_COMPLETED, properties);
    }

    public void trackEnterAppEvent(boolean isFirstStart) {
        JSONObject properties = getEnterAppProperties(isFirstStart);
        trackEvent(TrackingEvent.EVENT_ENTER_APP, properties);
    }
}
