/*
 * Shows no page itself. After hiding the header and setting the toolbar title, setupWebView opens
 * a fixed ear protection address in whatever app handles ACTION_VIEW and finishes this activity.
 */
package io.mimi.music.presentation.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import player.app.core.ui.base.WebViewActivity;

import io.mimi.music.R;

/**
 * This activity opens the ear protection page in the browser
 */
public class EarProtectionActivity extends WebViewActivity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setupWebView() {
        super.setupWebView();

        ImageView header = (ImageView) this.findViewById(R.id.webview_header);
        header.setVisibility(View.GONE);

        this.mToolbar.setTitle(this.getResources().getString(R.string.menu_title_ear_protection));

        // Start Browser with the Ear Protection site
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://hearing.vendor.example/gehoerschutz/"));
        startActivity(browserIntent);
        // Finishing right after startActivity takes this screen off the back stack, so pressing
        // Back in the browser does not return here.
        finish();
    }
}
