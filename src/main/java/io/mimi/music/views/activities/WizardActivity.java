/*
 * Base for the wizard steps. It puts the window in full screen with translucent system bars and no
 * layout limits, both on create and again on each resume. On resume it also gives the content view
 * a bottom margin equal to the value getSoftButtonsBarSizePort returns.
 */
package io.mimi.music.views.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import io.mimi.music.R;

public class WizardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before any setContentView, which subclasses call only
        // after super.onCreate returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setWindowParams();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setWindowParams();
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                findViewById(R.id.content).getLayoutParams();
        layoutParams.setMargins(0, 0, 0, getSoftButtonsBarSizePort(this));
    }

    public void setWindowParams() {
        Window window = getWindow();
        View decorView = window.getDecorView();

        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }
}
