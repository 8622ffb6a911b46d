/*
 * Static wrapper that registers HockeyApp crash reporting and update checks under one app id.
 * register needs an Activity: the crash manager gets its application context, the update manager
 * gets the activity itself. unregister removes only the update manager, so crash reporting stays
 * registered.
 */
package io.mimi.music.tracking;

import android.app.Activity;
import android.content.Context;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

public class HockeyAppHelper {
    private static final String HOCKEYAPP_ID = "00000000000000000000000000000000";

    private HockeyAppHelper() {
        // Protect class
    }

    public static void register(Activity activity) {
        registerCrashManager(activity.getApplicationContext());
        registerUpdateManager(activity);
    }

    public static void unregister() {
        unregisterUpdateManager();
    }

    private static void registerCrashManager(Context applicationContext) {
        CrashManager.register(applicationContext, HOCKEYAPP_ID);
    }

    private static void registerUpdateManager(Activity activity) {
        UpdateManager.register(activity, HOCKEYAPP_ID);
    }

    private static void unregisterUpdateManager() {
        UpdateManager.unregister();
    }
}
