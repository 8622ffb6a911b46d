/*
 * Stores app settings, user details and tokens as typed key/value pairs in the default
 * SharedPreferences. It is a singleton, and initialize(context) must be called before any getter
 * or setter because mSharedPreferences stays null until then. Each setter writes with apply(),
 * which updates memory at once and saves to disk in the background. Each getter returns a fixed
 * default when its key is unset.
 */
package io.mimi.music.models.datasource;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.util.Log;

public class MimiPreference {

    private static final String TAG = MimiPreference.class.getSimpleName();

    /**
     * Returned by getMimiValue when no value has been stored.
     */
    private static final int DEFAULT_MIMI_VALUE = 50;
    /**
     * Stored values are found by these exact strings, so changing any key leaves the old value
     * unreadable.
     */
    private static final String KEY_SONGS_SCANNING = "io.mimi.music.models.datasource.MimiPreference.KEY_SONGS_SCANNING";
    private static final String KEY_FISRT_APP_START = "io.mimi.music.models.datasource.MimiPreference.KEY_FISRT_APP_START";
    private static final String KEY_APP_OPENS = "io.mimi.music.models.datasource.MimiPreference.KEY_APP_OPENS";
    private static final String KEY_PLAYLIST = "io.mimi.music.models.datasource.MimiPreference.KEY_PLAYLIST";
    private static final String KEY_TOKEN = "io.mimi.music.utils.MimiPreference.KEY_USER_TOKEN";
    private static final String KEY_REFRESH = "io.mimi.music.utils.MimiPreference.KEY_SPOTIFY_REFRESH";
    private static final String KEY_SPOTIFY = "io.mimi.music.utils.MimiPreference.KEY_SPOTIFY_TOKEN";

    private static final String KEY_CAMPAIGN_REFERRER_TRACKED = "io.mimi.music.models.datasource.MimiPreference.KEY_CAMPAIGN_REFERRER_TRACKED";

    private static final String KEY_MIMI_REPEAT = "io.mimi.music.utils.MimiPreference.KEY_MIMI_REPEAT";
    private static final String KEY_MIMI_SHUFFLE = "io.mimi.music.utils.MimiPreference.KEY_MIMI_SHUFFLE";

    private static final String KEY_PERMISSION_DENIED = "io.mimi.music.utils.MimiPreference.KEY_PERMISSION_DENIED";

    private static final String KEY_EXPIRATION = "io.mimi.music.utils.MimiPreference.KEY_SPOTIFY_EXPIRATION";

    private static final String KEY_MIMI_VALUE = "io.mimi.music.models.datasource.MimiPreference.KEY_MIMI_VALUE";
    private static final String KEY_WIZARD_COMPLETED = "io.mimi.music.models.datasource.MimiPreference.KEY_WIZARD_COMPLETED";
    private static final String KEY_USER_SEX = "io.mimi.music.models.datasource.MimiPreference.KEY_USER_SEX";
    private static final String KEY_USER_AGE = "io.mimi.music.models.datasource.MimiPreference.KEY_USER_AGE";
    private static final String KEY_USER_SAW_POPUP = "io.mimi.music.models.datasource.MimiPreference.KEY_USER_SAW_POPUP";

    /**
     * Null until initialize is called.
     */
    private SharedPreferences mSharedPreferences;

    private static MimiPreference sInstance;

    private MimiPreference() {

    }

    /**
     * Returns this so that getInstance().initialize(context) can be chained. A second call rebinds
     * to the given context's preferences.
     */
    public MimiPreference initialize(Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return this;
    }

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized MimiPreference getInstance() {
        if (sInstance == null) {
            sInstance = new MimiPreference();
        }
        return sInstance;
    }

    //
    // Mimi value
    //
    public void setMimiValue(int value) {
        mSharedPreferences
                .edit()
                .putInt(KEY_MIMI_VALUE, value)
                .apply();
    }

    public int getMimiValue() {
        return mSharedPreferences.getInt(KEY_MIMI_VALUE, DEFAULT_MIMI_VALUE);
    }

    //
    // Wizard status
    //
    public void setWizardCompleted(boolean completed) {
        mSharedPreferences
                .edit()
                .putBoolean(KEY_WIZARD_COMPLETED, completed)
                .apply();
    }

    public boolean getWizardCompleted() {
        return mSharedPreferences.getBoolean(KEY_WIZARD_COMPLETED, false);
    }

    //
    // User Sex
    //
    public void setUserSex(int sex) {
        mSharedPreferences
                .edit()
                .putInt(KEY_USER_SEX, sex)
                .apply();
    }

    public int getUserSex() {
        // Returns -1 when no sex has been stored.
        return mSharedPreferences.getInt(KEY_USER_SEX, -1);
    }

    //
    // User Age
    //
    public void setUserAge(int age) {
        mSharedPreferences
                .edit()
                .putInt(KEY_USER_AGE, age)
                .apply();
    }

    public int getUserAge() {
        // Returns -1 when no age has been stored.
        return mSharedPreferences.getInt(KEY_USER_AGE, -1);
    }

    //
    // User Token
    //
    public void setUserToken(String token) {
        mSharedPreferences
                .edit()
                .putString(KEY_TOKEN, token)
                .apply();
    }

    public String getUserToken() {
        // Returns null when no token has been stored; the two Spotify token getters below do the
        // same.
        return mSharedPreferences.getString(KEY_TOKEN, null);
    }

    //
    // Spotify Refresh
    //
    public void setSpotifyRefresh(String token) {
        mSharedPreferences
                .edit()
                .putString(KEY_REFRESH, token)
                .apply();
    }

    public String getSpotifyRefresh() {
        return mSharedPreferences.getString(KEY_REFRESH, null);
    }

    //
    // Spotify Token
    //
    public void setSpotifyToken(String token) {
        mSharedPreferences
                .edit()
                .putString(KEY_SPOTIFY, token)
                .apply();
    }

    public String getSpotifyToken() {
        return mSharedPreferences.getString(KEY_SPOTIFY, null);
    }

    //
    // Spotify Expiration
    //
    public void setSpotifyExpiration(long time) {
        mSharedPreferences
                .edit()
                .putLong(KEY_EXPIRATION, time)
                .apply();
    }

    public long getSpotifyExpiration() {
        // Returns 0 when no expiration has been stored.
        return mSharedPreferences.getLong(KEY_EXPIRATION, 0);
    }

    //
    // Campaign Referrer tracked
    //
    public boolean isCampaignReferrerTracked() {
        boolean isTracked = mSharedPreferences.getBoolean(KEY_CAMPAIGN_REFERRER_TRACKED, false);
        Log.d(TAG, "### Get campaign referrer tracked: " + isTracked);
        return isTracked;
    }

    public void setCampaignReferrerTracked(boolean tracked) {
        Log.d(TAG, "### Set campaign referrer tracked: " + tracked);
        mSharedPreferences.edit().putBoolean(KEY_CAMPAIGN_REFERRER_TRACKED, tracked).apply();
    }

    //
    // Songs Scanning
    //
    public void setSongsScanning(boolean scanning) {
        mSharedPreferences
                .edit()
                .putBoolean(KEY_SONGS_SCANNING, scanning)
                .apply();
    }

    public boolean songsScanning() {
        return mSharedPreferences.getBoolean(KEY_SONGS_SCANNING, false);
    }

    //
    // First opening app
    //
    public boolean getIsFirstAppStart() {
        // Returns true until setFirstAppStart(false) has been stored.
        return mSharedPreferences.getBoolean(KEY_FISRT_APP_START, true);
    }

    public void setFirstAppStart(boolean isFirstTime) {
        mSharedPreferences
                .edit()
                .putBoolean(KEY_FISRT_APP_START, isFirstTime)
                .apply();
    }

    //
    // App opens
    //
    public int getAppOpens() {
        return mSharedPreferences.getInt(KEY_APP_OPENS, 0);
    }

    /**
     * Reads the stored count and writes it back plus one, so a first call turns 0 into 1.
     */
    public void increaseAppOpens() {
        int openApp = getAppOpens() + 1;
        mSharedPreferences
                .edit()
                .putInt(KEY_APP_OPENS, openApp)
                .apply();
    }

    //
    // User has seen popup for current version
    //
    public boolean userDidSeePopupForVersion(Context context) {
        // The key is KEY_USER_SAW_POPUP plus an underscore and the app's versionName, so each
        // version keeps its own flag. Any exception is logged and the method returns false.
        boolean seen = false;
        try {
            PackageInfo packageInfo = context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            String version = packageInfo.versionName;
            String key = KEY_USER_SAW_POPUP + "_" + version;
            seen = mSharedPreferences.getBoolean(key, false);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
        return seen;
    }

    /**
     * Writes to the same per-version key as the getter; when the package lookup fails, the error
     * is logged and nothing is written.
     */
    public void setUserDidSeePopupForVersion(Context context, boolean status) {
        try {
            PackageInfo packageInfo = context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            String version = packageInfo.versionName;
            String key = KEY_USER_SAW_POPUP + "_" + version;
            mSharedPreferences
                    .edit()
                    .putBoolean(key, status)
                    .apply();
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    //
    // Play List
    //
    public void setPLayList(String playlist) {
        mSharedPreferences
                .edit()
                .putString(KEY_PLAYLIST, playlist)
                .apply();
    }

    public String getPLayList() {
        return mSharedPreferences.getString(KEY_PLAYLIST, null);
    }

    //
    // Repeat modes
    //
    public int getRepeatMode() {
        // Returns 0 when no repeat mode has been stored.
        return mSharedPreferences.getInt(KEY_MIMI_REPEAT, 0);
    }

    public void setRepeatMode(int repeat) {
        mSharedPreferences
                .edit()
                .putInt(KEY_MIMI_REPEAT, repeat)
                .apply();
    }

    //
    // Shuffle modes
    //
    public int getShuffleMode() {
        // Returns 0 when no shuffle mode has been stored.
        return mSharedPreferences.getInt(KEY_MIMI_SHUFFLE, 0);
    }

    public void setShuffleMode(int shuffle) {
        mSharedPreferences
                .edit()
                .putInt(KEY_MIMI_SHUFFLE, shuffle)
                .apply();
    }

    //
    // Permissions denied
    //
    public boolean isPermissionDenied() {
        // Returns false until a denial has been stored.
        return mSharedPreferences.getBoolean(KEY_PERMISSION_DENIED, false);
    }

    public void setPermissionDenied(boolean denied) {
        mSharedPreferences
                .edit()
                .putBoolean(KEY_PERMISSION_DENIED, denied)
                .apply();
    }
}
