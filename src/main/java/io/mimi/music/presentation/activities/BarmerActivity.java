/*
 * Sets up the article web view screen: it hides the header image, sets the toolbar title from
 * resources, and schedules a PageLoadRunnable on the web view after a 200 ms delay.
 */
package io.mimi.music.presentation.activities;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import player.app.core.ui.base.PageLoadRunnable;
import player.app.core.ui.base.WebViewActivity;

import kotlin.jvm.internal.Intrinsics;

import io.mimi.music.R;

/**
 * This activity shows article information in a web view
 */
public final class BarmerActivity extends WebViewActivity {

    @Override
    public void setupWebView() {
        super.setupWebView();
        ImageView header = (ImageView)this.findViewById(R.id.webview_header);
        Intrinsics.a(header, "header");
        header.setVisibility(View.GONE);
        Toolbar toolbar = this.mToolbar;
        Intrinsics.a(toolbar, "mToolbar");
        toolbar.setTitle(this.getResources().getString(R.string.title_activity_barmer));
        header.setImageDrawable(this.getDrawable(R.drawable.barmer_header));
        // The runnable is posted only after super.setupWebView has run. It runs on the web view's
        // message queue no sooner than 200 ms later.
        this.webView.postDelayed(new PageLoadRunnable(this), 200L);
    }
}
