/*
 * Sends the app's analytics events to Firebase Analytics and Mixpanel through one lazily created
 * shared instance, and also to Adjust when a song is played or completed. Callers get the instance
 * with getInstance and must call initialize with a Context before any track method, because the
 * Mixpanel tracker and the people handle are only assigned there. Each public track method builds
 * an optional JSONObject of properties through a private builder, then passes it to one of two
 * trackEvent overloads. Those overloads forward the event to Firebase, where the properties become
 * a Bundle of strings, and to Mixpanel. Exceptions thrown while building or sending the properties
 * are logged and swallowed.
 */
package io.mimi.music.tracking;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import io.mimi.music.models.datasource.MimiPreference;
import io.mimi.music.models.entities.Song;
import io.mimi.sdk.debug.DebugInfo;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingManager {

    private static final String TAG = TrackingManager.class.getSimpleName();

    /**
     * Compile-time switches read by initialize and the send path, so changing one needs a rebuild.
     * initialize has no Google Analytics branch, so mGoogleTracker stays null unless
     * initializeGoogleAnalytics is called.
     */
    private static final boolean enableMixpanel = true;
    private static final boolean enableFirebase = true;
    private static final boolean enableAdjust = true;
    private static final boolean enableGoogleAnalytics = false;

    /**
     * A single shared instance that keeps the Context passed to initialize for the life of the
     * process, which the suppressed lint check would otherwise flag.
     */
    @SuppressLint("StaticFieldLeak")
    private static TrackingManager sInstance = null;

    private Context mContext;
    private Tracker mGoogleTracker;
    private MixpanelAPI mMixpanelTracker;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Mixpanel People handle, assigned only in initializeMixpanelAnalytics. The profile set and
     * increment calls use it outside any try block, so those calls throw if initialize has not
     * run.
     */
    MixpanelAPI.People people;

    // adjust events
    private AdjustEvent adjustPlayEvent = new AdjustEvent("mpwsu3");
    /**
     * Both Adjust events are built once and reused on every play or completion call. The
     * constructor argument is the event token that Adjust receives.
     */
    private AdjustEvent adjustSongCompletedEvent = new AdjustEvent("h0zyyf");

    /**
     * Private, so getInstance is the only way to create the object.
     */
    private TrackingManager() {
    }

    /**
     * Calling this again re-creates the trackers and replaces the stored Context. production is a
     * Boolean that gets unboxed, so it must not be null.
     */
    public void initialize(Context context, String googleAnalyticsToken, String mixpanelToken, String adjustToken, Boolean production) {
        // This must be assigned first, because initializeFirebase and initializeMixpanelAnalytics
        // read mContext rather than a parameter.
        mContext = context;

        if (enableFirebase) {
            initializeFirebase();
        }

        if (enableMixpanel) {
            initializeMixpanelAnalytics(mixpanelToken);
        }

        if (enableAdjust) {
            initializeAdjust(context, adjustToken, production);
        }
    }

    private void initializeAdjust(Context context, String adjustToken, Boolean production) {
        // true selects the production environment and false selects the sandbox.
        String environment = production ? AdjustConfig.ENVIRONMENT_PRODUCTION : AdjustConfig.ENVIRONMENT_SANDBOX;
        AdjustConfig config = new AdjustConfig(context, adjustToken, environment);
        // Starts the Adjust SDK with this config. The Adjust.trackEvent calls in the play and
        // completion methods depend on this start.
        Adjust.onCreate(config);
    }

    private void initializeGoogleAnalytics(String googleAnalyticsToken) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);
        mGoogleTracker = analytics.newTracker(googleAnalyticsToken);
        Log.d(TAG, "Initialized Google Analytics");
    }

    private void initializeFirebase() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        Log.d(TAG, "Initialized Firebase");
    }

    private void initializeMixpanelAnalytics(String mixpanelToken) {
        mMixpanelTracker = MixpanelAPI.getInstance(mContext, mixpanelToken);
        people = mMixpanelTracker.getPeople();
        // Identifies the People profile with the same distinct id that Mixpanel puts on tracked
        // events. This lets the later set and increment calls attach to the same user as the
        // events.
        people.identify(mMixpanelTracker.getDistinctId());
        this.people.initPushHandling("YOUR_PUSH_SENDER_ID");
        Log.d(TAG, "Initialized Mixpanel Analytics");
    }

    /**
     * synchronized, so two threads making the first call at once still create only one instance.
     * initialize is not synchronized.
     */
    public static synchronized TrackingManager getInstance() {
        if (sInstance == null) {
            sInstance = new TrackingManager();
        }

        return sInstance;
    }

    /**
     * When firstStart is true, building the properties also stores the first-start flag as false
     * in MimiPreference. The enterApp profile counter then goes up by one.
     */
    public void trackEnterAppEvent(boolean firstStart) {
        trackEvent("enter_app", getEnterAppProperties(firstStart));
        people.increment("enterApp", 1.0);
    }

    public void trackExitAppEvent() {
        trackEvent("exit_app");
    }

    public void trackFirstOpen(String referrer) {
        trackEvent("first_app_open", getFirstOpenProperties(referrer));
    }

    public void trackEOFirstScreenEvent() {
        trackEvent("eo_first_screen");
    }

    /**
     * The event carries the value as a string, for example 2 becomes "2", while the People profile
     * stores the int itself.
     */
    public void trackEOSexScreenEvent(int userSextype) {
        trackEvent("eo_sex_screen", getEventProperties("user_sex", Integer.toString(userSextype)));
        this.people.set("user_sex", userSextype);
    }

    public void trackEOAgeScreenEvent(int userAge) {
        trackEvent("eo_age_screen", getEventProperties("user_age", Integer.toString(userAge)));
        this.people.set("user_age", userAge);
    }

    public void trackEOMusicScreenEvent() {
        trackEvent("eo_music_screen");
    }

    public void trackEOPersonalizeScreenEvent() {
        trackEvent("eo_personalize_screen");
    }

    public void trackEOSpotifyScreenEvent() {
        trackEvent("eo_spotify_screen");
    }

    public void trackEOSpotifyLoginEvent() {
        trackEvent("eo_spotify_login");
    }

    public void trackEOFeedbackScreenEvent() {
        trackEvent("eo_feedback_screen");
    }

    public void trackEORateScreenEvent() {
        trackEvent("eo_rate_screen");
    }

    public void trackEOBarmerScreenEvent() {
        trackEvent("eo_barmer_screen");
    }

    /**
     * The name, email and country events each send one property, keyed user_name, user_email and
     * user_country.
     */
    public void trackSUNameEvent(String userName) {
        trackEvent("su_name", getEventProperties("user_name", userName));
    }

    public void trackSUEmailEvent(String userEmail) {
        trackEvent("su_email", getEventProperties("user_email", userEmail));
    }

    public void trackSUCountryEvent(String userCountry) {
        trackEvent("su_country", getEventProperties("user_country", userCountry));
    }

    public void trackInitiateSignUpEvent() {
        trackEvent("initiate_sign_up");
    }

    public void trackFinishSignUpEvent() {
        trackEvent("finish_sign_up");
    }

    public void trackInitiateLogInEvent() {
        trackEvent("initiate_log_in");
    }

    public void trackFinishLogInEvent() {
        trackEvent("finish_log_in");
    }

    /**
     * Both play methods send the same Adjust event, which carries no song properties. Only
     * Firebase and Mixpanel receive the title, genre, artist and duration.
     */
    public void trackPlaySongEvent(Song song) {
        trackEvent("play_song", getTrackingProperties(song));
        Adjust.trackEvent(adjustPlayEvent);
    }

    public void trackSpotifyPlaySongEvent(Song song) {
        trackEvent("spotify_play_song", getTrackingProperties(song));
        Adjust.trackEvent(adjustPlayEvent);
    }

    /**
     * Normal completions and completions from the other source share one Adjust event but raise
     * separate People counters, songCompleted and spotifySongCompleted.
     */
    public void trackSongCompletedEvent(Song song) {
        trackEvent("song_completed", getTrackingProperties(song));
        Adjust.trackEvent(adjustSongCompletedEvent);
        this.people.increment("songCompleted", 1.0);
    }

    public void trackSpotifySongCompletedEvent(Song song) {
        trackEvent("spotify_song_completed", getTrackingProperties(song));
        Adjust.trackEvent(adjustSongCompletedEvent);
        this.people.increment("spotifySongCompleted", 1.0);
    }

    public void trackSelectSourceEvent(String source) {
        trackEvent("select_source", getEventProperties("select_source", source));
    }

    public void trackFirstSongMimiPlaylistEvent(Song song) {
        trackEvent("add_first_song_to_mimi_playlist", getTrackingProperties(song));
    }

    public void trackVisitMimiPlaylistEvent() {
        trackEvent("visit_mimi_playlist");
    }

    /**
     * Forwards the decoding and processing timings from debugInfo as string properties. See
     * getDebugProperties.
     */
    public void trackMimificationDebugEvent(DebugInfo debugInfo) {
        trackEvent("processing_debug_info", getDebugProperties(debugInfo));
    }

    public void trackSharingEvent() {
        trackEvent("initiate_share_invite");
    }

    public void trackLowMemoryEvent() {
        trackEvent("low_memory", getLowMemoryProperties());
    }

    /**
     * Nothing is sent while mGoogleTracker is null. Every hit uses the fixed category "Action",
     * and the message becomes the action.
     */
    private void trackRawGoogleEvent(String message) {
        if (mGoogleTracker != null) {
            mGoogleTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction(message)
                    .build());
        }
    }

    /**
     * Retries the Firebase setup if the instance is missing. Each JSON key is copied into the
     * Bundle with getString, which turns numbers and booleans into text, so {"first_start": true}
     * arrives as "true". A null or empty object produces an empty Bundle. A JSONException from
     * getString reaches the caller's catch block.
     */
    private void trackRowFirebaseEvent(String event, JSONObject jsonObject) throws JSONException {
        if (mFirebaseAnalytics == null && enableFirebase) {
            initializeFirebase();
        }

        // Send firebase tracking
        if (enableFirebase) {
            Bundle bundle = new Bundle();
            if (jsonObject != null && jsonObject.length() > 0) {
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    bundle.putString(key, jsonObject.getString(key));
                }
            }
            mFirebaseAnalytics.logEvent(event, bundle);
        }
    }

    /**
     * The overload for events without properties. Firebase gets an empty Bundle and Mixpanel gets
     * just the event name.
     */
    private void trackEvent(String message) {
        try {
            trackRowFirebaseEvent(message, null);

            if (enableMixpanel) {
                mMixpanelTracker.track(message);
            }

            Log.d(TAG, "Track event: " + message);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * A null jsonObject drops the event entirely instead of sending it without properties. That
     * happens whenever a property builder failed, or when trackFirstOpen gets an empty referrer,
     * so trackFirstOpen("") sends nothing.
     */
    private void trackEvent(String message, JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                trackRowFirebaseEvent(message, jsonObject);

                if (enableMixpanel) {
                    mMixpanelTracker.track(message, jsonObject);
                }

                Log.d(TAG, "Track event: " + message);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * This has a side effect: on a first start it initializes MimiPreference with mContext and
     * stores first start as false, so the next launch reports first_start false. Any exception
     * makes it return null, and the enter_app event is then dropped.
     */
    private JSONObject getEnterAppProperties(boolean firstStart) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("first_start", firstStart);
            if (firstStart) {
                MimiPreference.getInstance().initialize(mContext);
                MimiPreference.getInstance().setFirstAppStart(false);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            jsonObject = null;
        }

        return jsonObject;
    }

    /**
     * Treats the referrer as a query string. A leading "?" is added when missing so that Uri.parse
     * reads it as a query, for example "a=1&b=2" becomes "?a=1&b=2" and yields the properties
     * a="1" and b="2". If a name repeats, only its first value is kept. A null or empty referrer
     * returns null.
     */
    private JSONObject getFirstOpenProperties(String referrer) {
        try {
            if (!TextUtils.isEmpty(referrer)) {
                String uriString = referrer.startsWith("?") ? referrer : "?" + referrer;
                Uri uri = Uri.parse(uriString);
                Set<String> queryParameterNames = uri.getQueryParameterNames();
                JSONObject jsonObject = new JSONObject();
                for (String queryParameterName : queryParameterNames) {
                    String queryParameter = uri.getQueryParameter(queryParameterName);
                    Log.d(TAG, "### campaign referrer: " + queryParameterName + "=" + queryParameter);
                    jsonObject.put(queryParameterName, queryParameter);
                }

                return jsonObject;

            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return null;
    }

    /**
     * A null song or a failing getter makes this return null, so the play or completion event is
     * not sent to Firebase or Mixpanel. The Adjust event is still sent.
     */
    private JSONObject getTrackingProperties(Song song) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("title", song.getTitle());
            jsonObject.put("genre", song.getGenre());
            jsonObject.put("artist", song.getArtist());
            jsonObject.put("duration", song.getDuration());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            jsonObject = null;
        }

        return jsonObject;
    }

    private JSONObject getEventProperties(String key, String value) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put(key, value);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            jsonObject = null;
        }

        return jsonObject;
    }

    /**
     * Each timing is read with a default of 0.0 when its key is absent and stored as text, for
     * example 12.5 becomes "12.5". A null mime or path is passed to put, which in org.json removes
     * that key instead of storing a value.
     */
    private JSONObject getDebugProperties(DebugInfo debugInfo) {
        JSONObject jsonObject = null;
        try {
            Bundle info = debugInfo.getInfo();
            jsonObject = new JSONObject();
            jsonObject.put("sampleRate", Double.toString(info.getDouble("sampleRate", 0.0)));
            jsonObject.put("mime", info.getString("mime"));
            jsonObject.put("dataSourcePath", info.getString("dataSourcePath"));
            jsonObject.put("bufferDurationMs", Double.toString(info.getDouble("bufferDurationMs", 0.0)));
            jsonObject.put("totalProcessMs", Double.toString(info.getDouble("totalProcessMs", 0.0)));
            jsonObject.put("decodingMs", Double.toString(info.getDouble("decodingMs", 0.0)));
            jsonObject.put("decodingMinMs", Double.toString(info.getDouble("decodingMinMs", 0.0)));
            jsonObject.put("decodingMaxMs", Double.toString(info.getDouble("decodingMaxMs", 0.0)));
            jsonObject.put("decodingMeanMs", Double.toString(info.getDouble("decodingMeanMs", 0.0)));
            jsonObject.put("decodingStdMs", Double.toString(info.getDouble("decodingStdMs", 0.0)));
            jsonObject.put("resamplingMs", Double.toString(info.getDouble("resamplingMs", 0.0)));
            jsonObject.put("resamplingMinMs", Double.toString(info.getDouble("resamplingMinMs", 0.0)));
            jsonObject.put("resamplingMaxMs", Double.toString(info.getDouble("resamplingMaxMs", 0.0)));
            jsonObject.put("resamplingMeanMs", Double.toString(info.getDouble("resamplingMeanMs", 0.0)));
            jsonObject.put("resamplingStdMs", Double.toString(info.getDouble("resamplingStdMs", 0.0)));
            jsonObject.put("processingMs", Double.toString(info.getDouble("processingMs", 0.0)));
            jsonObject.put("processingMinMs", Double.toString(info.getDouble("processingMinMs", 0.0)));
            jsonObject.put("processingMaxMs", Double.toString(info.getDouble("processingMaxMs", 0.0)));
            jsonObject.put("processingMeanMs", Double.toString(info.getDouble("processingMeanMs", 0.0)));
            jsonObject.put("processingStdMs", Double.toString(info.getDouble("processingStdMs", 0.0)));
            jsonObject.put("processingRelativeMs", Double.toString(info.getDouble("processingRelativeMs", 0.0)));
            jsonObject.put("processingRelativeMinMs", Double.toString(info.getDouble("processingRelativeMinMs", 0.0)));
            jsonObject.put("processingRelativeMaxMs", Double.toString(info.getDouble("processingRelativeMaxMs", 0.0)));
            jsonObject.put("processingRelativeMeanMs", Double.toString(info.getDouble("processingRelativeMeanMs", 0.0)));
            jsonObject.put("processingRelativeStdMs", Double.toString(info.getDouble("processingRelativeStdMs", 0.0)));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            jsonObject = null;
        }

        return jsonObject;
    }

    /**
     * Collects device and build details with memory figures, and returns null on any failure, for
     * example if the package lookup throws NameNotFoundException.
     */
    private JSONObject getLowMemoryProperties() {
        JSONObject jsonObject = null;
        try {
            ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);

            jsonObject = new JSONObject();
            jsonObject.put("manufacturer", Build.MANUFACTURER);
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("android_release_version", Build.VERSION.RELEASE);
            jsonObject.put("android_api_version", Build.VERSION.SDK_INT);
            jsonObject.put("version_name", pInfo.versionName);
            jsonObject.put("version_code", pInfo.versionCode);
            // Memory figures arrive in bytes. Dividing twice by 1024 gives whole MiB, so
            // 1610612736 bytes becomes 1536, and the integer division drops the remainder.
            jsonObject.put("available_memory", (int) (memoryInfo.availMem / 1024L / 1024L));
            jsonObject.put("threshold", (int) (memoryInfo.threshold / 1024L / 1024L));
            jsonObject.put("low_memory", memoryInfo.lowMemory);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            jsonObject = null;
        }

        return jsonObject;
    }
}
