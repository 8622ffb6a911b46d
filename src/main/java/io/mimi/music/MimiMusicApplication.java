/*
 * Acts as the process-wide application object. It publishes itself through a static accessor and
 * initializes preferences and analytics at startup. It also keeps the in-memory song, mSpSongs and
 * play lists that screens share. The play list is also written to preferences as JSON, so
 * getPlayList can restore it after a process restart. Player setup runs as a chain: initMimiPLayer
 * registers listeners and posts an authenticate call, a successful authentication starts
 * PersonalizeTask, and that task calls applyPersonalization on a background thread, which picks a
 * personalization mode from the stored token or the stored age and sex.
 */
package io.mimi.music;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.google.gson.Gson;

import io.mimi.music.models.datasource.MimiPreference;
import io.mimi.music.models.entities.PlayList;
import io.mimi.music.models.entities.Song;
import io.mimi.music.tracking.TrackingManager;
import io.mimi.sdk.debug.DebugInfo;
import io.mimi.sdk.helper.MimiHelper;
import io.mimi.sdk.player.MimiPlayer;

import java.util.ArrayList;
import java.util.List;

public class MimiMusicApplication extends Application {

    private static final String TAG = MimiMusicApplication.class.getSimpleName();

    private static final String GOOGLE_ANALYTICS_TOKEN = "YOUR_GOOGLE_ANALYTICS_ID";
    private static final String MIXPANEL_PRODUCTION_TOKEN = "YOUR_MIXPANEL_PRODUCTION_TOKEN";
    private static final String MIXPANEL_DEVELOPMENT_TOKEN = "YOUR_MIXPANEL_DEVELOPMENT_TOKEN";
    private static final String ADJUST_PRODUCTION_TOKEN = "YOUR_ADJUST_APP_TOKEN";

    /**
     * Set in onCreate, so getInstance returns null only if called before the application object
     * has been created.
     */
    private static MimiMusicApplication sInstance;
    /**
     * Held by reference: setters store the caller's list, and getters return a fresh empty list
     * instead of null, so callers can iterate without a null check.
     */
    private List<Song> mSongs, mPlayList, mSpSongs;

    private MimiHelper mHelper = MimiHelper.getInstance();
    private MimiPlayer mimiPlayer;

    public static MimiMusicApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "### on create...");
        super.onCreate();
        // Assigned before preferences and tracking are initialized, so code reached from those
        // calls can already use getInstance.
        sInstance = this;

        //init sharedpref
        MimiPreference.getInstance().initialize(this);

        //initializeTracking
        initializeTracking();

        // Cleared on every process start, so a scan flag left set by a process that died mid-scan
        // is not carried over.
        MimiPreference.getInstance().setSongsScanning(false);
    }

    @Override
    public void onLowMemory() {
        Log.d(TAG, "### on low memory...");
        super.onLowMemory();
        TrackingManager.getInstance().trackLowMemoryEvent();
    }

    private void initializeTracking(){
        Log.d("Tracking", "Initialize Tracking...");
        // Read from a boolean resource, so the build's resources decide which Mixpanel token is
        // used; the Adjust token and Google Analytics ID are the same in both cases.
        boolean isProduction = getResources().getBoolean(R.bool.is_production);

        String tokenMixpanel = isProduction ? MIXPANEL_PRODUCTION_TOKEN : MIXPANEL_DEVELOPMENT_TOKEN;

        TrackingManager trackingManager = TrackingManager.getInstance();
        trackingManager.initialize(getApplicationContext(), GOOGLE_ANALYTICS_TOKEN, tokenMixpanel, ADJUST_PRODUCTION_TOKEN, isProduction);
        // Registering here covers every activity, so each resume and pause is reported to Adjust
        // without code in the activities themselves.
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    public void setSongs(List<Song> songs) {
        mSongs = songs;
    }

    public List<Song> getSongs() {
        return mSongs == null ? new ArrayList<Song>(0) : mSongs;
    }

    public void setSpSongs(List<Song> songs){
        mSpSongs = songs;
    }

    public List<Song> getSpSongs(){
        return mSpSongs == null ? new ArrayList<Song>(0) : mSpSongs;
    }

    /**
     * songs must be non-null because size() is called on it. An empty list replaces the in-memory
     * play list but leaves the previously saved JSON in place, so after a restart getPlayList
     * restores the older non-empty list.
     */
    public void setPlayList(List<Song> songs){
        mPlayList = songs;
        if (mPlayList.size()>0) {
            PlayList playList = new PlayList();
            playList.setSongs(mPlayList);
            Gson gson = new Gson();
            String json = gson.toJson(playList);
            MimiPreference.getInstance().setPLayList(json);
        }
    }

    public List<Song> getPlayList(){
        // Only when nothing has been set in this process is the saved JSON parsed; the parsed list
        // is then cached, so later calls skip Gson.
        if(mPlayList == null){
            String jsonPLayList = MimiPreference.getInstance().getPLayList();
            if(jsonPLayList != null) {
                Gson gson = new Gson();
                PlayList playList = gson.fromJson(jsonPLayList, PlayList.class);
                if (playList != null) {
                    mPlayList = playList.getSongs();
                }
            }
        }

        return mPlayList == null ? new ArrayList<Song>(0) : mPlayList;
    }

    /**
     * May be called more than once: the player is created only on the first call, but every call
     * sets the listeners again and posts another authentication.
     */
    public void initMimiPLayer() {

        if(mimiPlayer == null) {
            mimiPlayer = new MimiPlayer();
        }

        mHelper.setOnAuthenticationCompleteListener(new MimiHelper.OnAuthenticationCompleteListener() {
            @Override
            public void onAuthenticationComplete(boolean status) {
                // On success, personalization runs in PersonalizeTask off the main thread; on
                // failure only an error is logged and nothing retries.
                if (status) {
                    new PersonalizeTask().execute();

                } else {
                    Log.e(TAG, "Authentication failed");
                }
            }
        });

        mHelper.setOnPersonalizeCompleteListener(new MimiHelper.OnPersonalizationCompleteListener() {
            @Override
            public void onPersonalizationComplete(boolean status) {
                Log.e(TAG, "Pesonalization complete: " + String.valueOf(status));
            }
        });

        mimiPlayer.setOnProcessDebugListener(new DebugInfo.OnProcessDebugListener() {
            @Override public void onProcessDebug(DebugInfo debug) {
                TrackingManager.getInstance().trackMimificationDebugEvent(debug);
            }
        });

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one; posting defers authenticate until the current message finishes.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                mHelper.authenticate("YOUR_MIMI_CLIENT_ID", "YOUR_MIMI_CLIENT_SECRET");
            }
        });
    }

    public MimiPlayer getMimiPlayer(){
        if(mimiPlayer == null){
            initMimiPLayer();
        }
        return mimiPlayer;
    }

    /**
     * Waits 500 ms before applying personalization; an interrupt during the wait skips
     * applyPersonalization entirely and only logs.
     */
    private class PersonalizeTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(500);
                applyPersonalization();
            } catch (InterruptedException e) {
                Log.e(TAG, "Error while applying personalization");
            }
            return null;
        }
    }
    /**
     * If the helper is not yet authenticated, this only starts authentication, whose success
     * callback runs PersonalizeTask and so calls back here. Once authenticated, a stored user
     * token selects mode 2 with zero age and sex. Without a token, mode 1 is applied with the
     * stored age and sex only when age is positive, so an age of 0 or -1 applies nothing.
     */
    public void applyPersonalization() {
        if(mimiPlayer == null){
            initMimiPLayer();
        }
        if (!mHelper.getIsAuthenticated()) {
            mHelper.authenticate("YOUR_MIMI_CLIENT_ID", "YOUR_MIMI_CLIENT_SECRET");
        }
        else{
            String token = MimiPreference.getInstance().getUserToken();
            if(token != null){
                mHelper.applyPersonalizationMode(2, 0, 0, token);
                return;

            }
            else {
                int age = MimiPreference.getInstance().getUserAge();
                int sex = MimiPreference.getInstance().getUserSex();
                if(age > 0 && age != -1) {
                    mHelper.applyPersonalizationMode(1, age, sex, null);
                }
            }
        }

    }

    /**
     * Only resume and pause are forwarded to Adjust; the other callbacks do nothing.
     */
    private static final class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
