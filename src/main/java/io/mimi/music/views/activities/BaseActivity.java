package io.mimi.music.views.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.Toast;
import android.widget.Toolbar;

/**
 * Base of the app's screens: toolbar as action bar, system bar sizes and closing with a toast.
 */
public class BaseActivity extends Activity {

    /**
     * Makes the toolbar the action bar, with the up arrow.
     */
    protected void initializeToolbar(Toolbar toolbar) {
        setActionBar(toolbar);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Status bar height in px, 0 if the system defines none.
     */
    protected int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Soft buttons bar height in portrait: real display height minus usable height, 0 if none.
     */
    public static int getSoftButtonsBarSizePort(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        }
        return 0;
    }

    /**
     * Shows the message as a toast, then finishes the activity.
     */
    protected void finishWithToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        finish();
    }
}
