/*
 * Shows a full-screen, portrait-only splash screen with a tinted logo, after initialising
 * AppPreferences with this activity. After three seconds it hands over to a SplashScreenTask run
 * by a Timer.
 */
package io.mimi.music.presentation.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import player.app.core.data.source.AppPreferences;
import player.app.core.ui.base.SplashScreenTask;

import io.mimi.music.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class shows the splash screen and moves on to the
 * next screen after three seconds
 */
public class SplashScreenActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the activity to Portrait layout
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        AppPreferences.getInstance().init(this);
        // requestWindowFeature must come before setContentView, or Android throws because content
        // already exists.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.splash_screen);

        Drawable drawable = ((ImageView) this.findViewById(R.id.barmer_logo_image)).getDrawable();
        drawable.setTint(ContextCompat.getColor(this, R.color.haem_white));
        // The task runs on the Timer's own background thread, not on the UI thread, once 3000 ms
        // have passed.
        TimerTask completeSplashScreen = new SplashScreenTask(this);
        (new Timer()).schedule(completeSplashScreen, 3000L);
    }
}
