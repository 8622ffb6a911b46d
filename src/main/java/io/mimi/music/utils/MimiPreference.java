/*
 * Keeps app settings in the default SharedPreferences behind one lazily created instance: a mimi
 * value, a campaign-referrer flag, a list of directories and an AudioConfiguration (both stored as
 * Gson JSON strings), and a sync date. initialize(context) must run before any getter or setter,
 * because every accessor reads mSharedPreferences, which stays null until then. Writes use
 * apply(), so they reach memory at once and disk in the background. Absent keys fall back to 50,
 * false, null or an empty string.
 */
package io.mimi.music.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.mimi.music.models.entities.UserInfo;
import io.mimi.sdk.model.entities.AudioConfiguration;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MimiPreference {
    private static final String TAG = MimiPreference.class.getSimpleName();

    private static final String KEY_CAMPAIGN_REFERRER_TRACKED =
            "io.mimi.music.utils.MimiPreference.KEY_CAMPAIGN_REFERRER_TRACKED";
    private static final String KEY_MIMI_VALUE =
            "io.mimi.music.utils.MimiPreference.KEY_MIMI_VALUE";
    private static final String KEY_DIRS =
            "io.mimi.music.utils.MimiPreference.KEY_DIRS";
    private static final String KEY_SOUNDS_COUNT =
            "io.mimi.music.utils.MimiPreference.KEY_SOUNDS_COUNT";
    private static final String KEY_AUDIO_CONFIGURATION =
            "io.mimi.music.utils.MimiPreference.KEY_AUDIO_CONFIGURATION";
    private static final String KEY_AUDIO_CONFIGURATION_LAST_UPDATED =
            "io.mimi.music.utils.MimiPreference.KEY_AUDIO_CONFIGURATION_LAST_UPDATED";
    private static final String KEY_SYNC_DATE = "io.mimi.music.utils.KEY_SYNC_DATE";
    private static final String KEY_DEVICE_INFO =
            "io.mimi.music.utils.MimiPreference.KEY_DEVICE_INFO";

    /**
     * Returned by getMimiValue until setMimiValue has stored a value.
     */
    private static final int DEFAULT_MIMI_VALUE = 50;

    private SharedPreferences mSharedPreferences;

    private static MimiPreference sInstance;

    /**
     * Synchronized so concurrent first calls cannot create two instances; the instance is still
     * unusable until initialize has run.
     */
    @NonNull
    public static synchronized MimiPreference getInstance() {
        if (sInstance == null) {
            sInstance = new MimiPreference();
        }
        return sInstance;
    }

    private MimiPreference() {
    }

    @NonNull
    public MimiPreference initialize(@NonNull Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return this;
    }

    private void setUserInfo(@Nullable UserInfo userInfo) {
        Gson gson = new Gson();
    }

    /**
     * Returns whether marketing campaign referrer has been already tracked
     *
     * @return True if yes, false otherwise
     */
    public boolean isCampaignReferrerTracked() {
        return mSharedPreferences.getBoolean(KEY_CAMPAIGN_REFERRER_TRACKED, false);
    }

    public void setCampaignReferrerTracked(boolean tracked) {
        mSharedPreferences.edit().putBoolean(KEY_CAMPAIGN_REFERRER_TRACKED, tracked).apply();
    }

    public int getMimiValue() {
        return mSharedPreferences.getInt(KEY_MIMI_VALUE, DEFAULT_MIMI_VALUE);
    }

    public void setMimiValue(int mimiValue) {
        mSharedPreferences.edit().putInt(KEY_MIMI_VALUE, mimiValue).apply();
    }

    @Nullable
    public ArrayList<String> getDirs() {
        Gson gson = new Gson();
        String dirsString = mSharedPreferences.getString(KEY_DIRS, "");
        // An anonymous TypeToken subclass keeps the generic ArrayList<String> type, which a plain
        // class literal would lose, so Gson builds a list of strings.
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        // A missing key reads as the empty string, so never-set directories give null; a stored
        // empty list was written as "[]" and parses back to an empty list.
        return TextUtils.isEmpty(dirsString) ? null
                : gson.fromJson(dirsString, type);
    }

    public void setDirs(@NonNull ArrayList<String> dirs) {
        String dirsString = new Gson().toJson(dirs);
        mSharedPreferences.edit().putString(KEY_DIRS, dirsString).apply();
    }

    @Nullable
    public AudioConfiguration getAudioConfiguration() {
        String audioConfigurationString = mSharedPreferences.getString(KEY_AUDIO_CONFIGURATION, "");

        return TextUtils.isEmpty(audioConfigurationString) ? null
                : new Gson().fromJson(audioConfigurationString, AudioConfiguration.class);
    }

    public void putAudioConfiguration(@Nullable AudioConfiguration audioConfiguration) {
        // A null configuration is written as a null string, which SharedPreferences treats as
        // removing the key, so getAudioConfiguration then returns null.
        String audioConfigurationString = audioConfiguration == null ? null
                : new Gson().toJson(audioConfiguration);
        mSharedPreferences.edit().putString(KEY_AUDIO_CONFIGURATION, audioConfigurationString)
                .apply();
        // The timestamp goes in a second edit and is refreshed even for a null configuration;
        // removeAudioConfiguration leaves it untouched.
        mSharedPreferences.edit().putString(KEY_AUDIO_CONFIGURATION_LAST_UPDATED,
                getCurrentDateTimeString()).apply();
    }

    public void removeAudioConfiguration() {
        mSharedPreferences.edit().remove(KEY_AUDIO_CONFIGURATION).apply();
    }

    private String getCurrentDateString() {
        // Built per call with the default locale and time zone, so the stored date follows the
        // device clock and settings.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format(new Date());
    }

    private String getCurrentDateTimeString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return sdf.format(new Date());
    }

    public String getAudioConfigurationLastUpdated() {
        return mSharedPreferences.getString(KEY_AUDIO_CONFIGURATION_LAST_UPDATED, "");
    }

    /**
     * Returns the yyyy/MM/dd string from the last setSyncDate, or an empty string if never set or
     * after resetSyncDate.
     */
    public String getSyncDate() {
        return mSharedPreferences.getString(KEY_SYNC_DATE, "");
    }

    public void setSyncDate() {
        mSharedPreferences.edit().putString(KEY_SYNC_DATE, getCurrentDateString()).apply();
    }

    public void resetSyncDate() {
        mSharedPreferences.edit().putString(KEY_SYNC_DATE, "").apply();
    }
}
