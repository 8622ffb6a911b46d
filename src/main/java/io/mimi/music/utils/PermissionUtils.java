package io.mimi.music.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Runtime permission checks and requests.
 */
public final class PermissionUtils {

    /**
     * Request code of the storage permission request (MainFragment checks it).
     */
    private static final int REQUEST_CODE_STORAGE = 1;

    private PermissionUtils() {
    }

    /**
     * Before API 23 permissions are granted at install time, so they count as granted.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (context.checkSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Asks for reading and writing external storage; the answer comes to
     * onRequestPermissionsResult with request code 1.
     */
    public static void requestStoragePermission(Activity activity) {
        activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
    }

    /**
     * Opens the system settings screen of this app, where permissions can be granted.
     */
    public static void startInstalledAppDetailsActivity(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
