/*
 * Static accessors for a private preferences file named "mimi_settings", separate from the default
 * preferences used by MimiPreference. Each call fetches that file from the given context and reads
 * or writes one key: a mimification value defaulting to 50, a first-start flag defaulting to true,
 * an app-open counter starting at 0, and a per-version popup flag.
 */
package io.mimi.music.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.support.annotation.NonNull;

public class UserDefaults {
    private static final String TAG = UserDefaults.class.getSimpleName();

    private static final int DEFAULT_MIMIFICATION_VALUE = 50;

    private final static String PreferencesName = "mimi_settings";

    /**
     * The default of 50 matches MimiPreference's default mimi value, though the two are kept in
     * different files.
     */
    public static int getMimificationValue(@NonNull Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PreferencesName, Activity.MODE_PRIVATE);

        return preferences.getInt("mm_mimification", DEFAULT_MIMIFICATION_VALUE);
    }

    public static void setMimificationValue(@NonNull Context context, int mimificationValue) {
        SharedPreferences preferences = context.getSharedPreferences(PreferencesName, Activity.MODE_PRIVATE);
        preferences.edit().putInt("mm_mimification", mimificationValue).apply();
    }

    public static boolean isFirstAppStart(@NonNull Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PreferencesName, Activity.MODE_PRIVATE);
        return preferences.getBoolean("mm_first_start", true);
    }

    /**
     * TrackingManager.getEnterAppProperties calls this with false while building a first-start
     * event.
     */
    public static void setFirstAppStart(@NonNull Context context, boolean isFirstStart) {
        SharedPreferences preferences = context.getSharedPreferences(PreferencesName, Activity.MODE_PRIVATE);
        preferences.edit().putBoolean("mm_first_start", isFirstStart).apply();
    }

    /**
     * Reads the count, then writes count + 1 in a separate step; apply updates memory at once, so
     * an immediate getAppOpens sees the new value.
     */
    public static void increaseAppOpens(@NonNull Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PreferencesName, Activity.MODE_PRIVATE);
        int currentOpens = getAppOpens(context);
        preferences.edit().putInt("mm_app_opens", currentOpens + 1).apply();
    }

    public static int getAppOpens(@NonNull Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PreferencesName, Activity.MODE_PRIVATE);

        return preferences.getInt("mm_app_opens", 0);
    }

    public static void setUserDidSeePopupForVersion(@NonNull Context context, boolean userDidSeePopup) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The key includes versionName, so a new app version reads as not seen until the flag
            // is stored again for it.
            String key = "mm_user_saw_popup_" + info.versionName;
            SharedPreferences preferences = context.getSharedPreferences(PreferencesName, Activity.MODE_PRIVATE);
            preferences.edit().putBoolean(key, userDidSeePopup).apply();
        } catch (Exception e) {
            // the flag is simply not stored
        }
    }

    public static boolean userDidSeePopupForVersion(@NonNull Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String key = "mm_user_saw_popup_" + info.versionName;
            SharedPreferences preferences = context.getSharedPreferences(PreferencesName, Activity.MODE_PRIVATE);
            return preferences.getBoolean(key, false);
        } catch (Exception e) {
            // treated as not seen
        }

        return false;
    }
}
