/*
 * Builds the user profile flow screen in code: a thin progress bar across the top and a WebView
 * filling the space below it, with caching off and JavaScript on. setupViews also exposes a
 * WebAppInterface to page scripts and stores this activity in UserProfileFlow, whose activity
 * field UserManager's completion callbacks use to post results on the UI thread.
 */
package io.mimi.sdk.core;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import internal.sdk.core.account.UserProfileFlow;
import internal.sdk.core.account.WebAppInterface;
import internal.sdk.core.account.WebFlowActivity;

public abstract class UserProfileFlowBaseActivity extends WebFlowActivity {
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void setupViews() {
        rootLayout = createRootLayout();
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#6cd2eb")));
        progressBar.setSecondaryProgressTintList(ColorStateList.valueOf(Color.parseColor("#6cd2eb")));
        // Density converts the 5 dp bar height to pixels, truncated by the int cast: at density
        // 2.625 the bar is 13 px.
        float dp = Resources.getSystem().getDisplayMetrics().density;
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (dp * 5.0f));
        progressBar.setLayoutParams(progressBarParams);
        // A generated id lets the WebView's BELOW rule place it under the bar.
        progressBar.setId(View.generateViewId());
        rootLayout.addView(progressBar);
        webView = new WebView(this);
        RelativeLayout.LayoutParams wvp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        wvp.addRule(RelativeLayout.BELOW, progressBar.getId());
        webView.setLayoutParams(wvp);
        rootLayout.addView(this.webView);
        webSettings = webView.getSettings();
        // Both settings keep pages out of the cache, so each load comes from the network.
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setMediaPlaybackRequiresUserGesture(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // Offscreen pre-rastering is only available from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webSettings.setOffscreenPreRaster(true);
        }

        webView.setDrawingCacheEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new ViewClient());
        webSettings.setJavaScriptEnabled(true);

        UserProfileFlow userProfile = UserProfileFlow.getInstance();

        // Page scripts reach WebAppInterface under the name android; without a flow instance
        // neither that bridge nor the activity link is set.
        if (userProfile != null) {
            userProfile.activity = this;
            webView.addJavascriptInterface(new WebAppInterface(this, userProfile)
                    , "android");
        }

        // resumeTimers acts on every WebView in the process, restarting JavaScript timers a pause
        // may have stopped.
        webView.resumeTimers();

        viewsInitialized = true;
        UserProfileFlow.getInstance().attach(this);
        createRootLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
