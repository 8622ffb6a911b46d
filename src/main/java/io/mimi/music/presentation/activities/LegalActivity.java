package io.mimi.music.presentation.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import player.app.core.ui.base.LegalWebViewClient;
import player.app.core.ui.base.WebViewActivity;

import io.mimi.music.R;

/**
 * This activity opens a legal page in the browser
 */
public class LegalActivity extends WebViewActivity {

    public String url;
    public String title;

    public void onCreate(Bundle savedInstanceState) {
        // Loads the website URL passed from the previous activity
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            // Extras are read ahead of super.onCreate, so url and title are already set if
            // setupWebView is reached from it. Without extras both stay null.
            this.url = bundle.getString("url");
            this.title = bundle.getString("title");
        }

        super.onCreate(savedInstanceState);
    }

    public void setupWebView() {
        super.setupWebView();

        this.mToolbar.setTitle(this.title);

        this.mToolbar.setNavigationIcon(R.drawable.ic_back_white_24dp);

        // The page opens in an external browser, and finishing means Back from the browser skips
        // this screen.
        webView.setWebViewClient(new LegalWebViewClient(this));

        // Start Browser with the legal page
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
        finish();
    }
}
