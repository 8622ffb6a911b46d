/*
 * Sets the toolbar title from resources and loads the license page bundled in the app's assets
 * into the inherited web view.
 */
package io.mimi.music.presentation.activities;

import android.os.Bundle;

import player.app.core.ui.base.WebViewActivity;

import io.mimi.music.R;

/**
 * This activity shows the license information
 */
public class LicenseActivity extends WebViewActivity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setupWebView() {
        super.setupWebView();
        this.mToolbar.setTitle(this.getResources().getString(R.string.title_activity_license));

        // Load the bundled license page
        webView.loadUrl("file:///android_asset/License.html");
    }

}
