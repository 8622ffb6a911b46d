package io.mimi.music.views.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import io.mimi.music.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows the splash layout for SPLASH_SCREEN_DELAY ms, then opens MainActivity and closes itself.
 */
public class SplashScreenActivity extends Activity {

    /**
     * Time that splash screen is shown in milliseconds
     */
    private static final long SPLASH_SCREEN_DELAY = 2000;

    private Timer mTimer;

    /**
     * Called when the activity is first created
     *
     * @param savedInstanceState saved state of the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize Activity
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // requestWindowFeature must be called before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setBackgroundDrawableResource(R.color.colorPrimary);

        // Inflate Layout
        setContentView(R.layout.splash_screen);

        // This task runs on the Timer's own background thread, not the UI thread.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Start the next activity
                Intent mainIntent = new Intent().setClass(SplashScreenActivity.this,
                        MainActivity.class);
                startActivity(mainIntent);

                // Close the activity so the user won't able to go back this
                // activity pressing Back button
                finish();
            }
        };

        // Show the splash screen for a fixed delay
        mTimer = new Timer();
        // A one-shot schedule: the task fires once after 2000 ms, unless the splash screen is
        // left (e.g. with Back) before.
        mTimer.schedule(task, SPLASH_SCREEN_DELAY);
    }

    @Override
    protected void onDestroy() {
        mTimer.cancel();
        super.onDestroy();
    }

}
