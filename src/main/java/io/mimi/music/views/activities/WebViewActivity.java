/*
 * Hosts a WebView below a toolbar titled with the signup/login string. onCreate stores the intent
 * action and colours the status bar. With the INTERNET permission it binds the views, sets up the
 * toolbar and configures the web view; otherwise it sets RESULT_CANCELED and closes with a toast.
 * The back key steps back through the web view's history before leaving, while the toolbar's home
 * button closes at once through goBack. A progress client keeps the page hidden behind a progress
 * bar until loading reaches 100, and for the terms action touch input is limited to vertical
 * scrolling.
 */
package io.mimi.music.views.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toolbar;

import io.mimi.music.MimiMusicApplication;
import io.mimi.music.R;
import io.mimi.music.utils.Constants;
import io.mimi.music.utils.PermissionUtils;

/**
 * Base Usage WebView Activity
 */
@SuppressWarnings("deprecation")
public class WebViewActivity extends BaseActivity {

    private AppBarLayout appBar;
    private RelativeLayout mMainLayout;
    private ProgressBar mProgressBar;
    protected Toolbar mToolbar;
    protected WebView mWebView;
    protected WebSettings mSettings;
    /**
     * Intent action; it is compared with Constants.MIMI_TERMS to turn on the scroll restrictions.
     */
    protected String mAction;

    /**
     * X position of the last ACTION_DOWN; later single-finger events on the terms page are moved
     * back to it.
     */
    private float mDownX;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAction = getIntent().getAction();
        initializeWindow();
        setContentView(R.layout.activity_web_view);
        mMainLayout = (RelativeLayout) findViewById(R.id.webview_layout);
        if (PermissionUtils.isPermissionGranted(this,
                Manifest.permission.INTERNET)) {
            initializeViews();
            initializeWebView();
        } else {
            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_CANCELED, returnIntent);
            finishWithToast(getApplicationContext(), getString(
                    R.string.error_message_no_permission_internet));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled;
        // Back goes to the previous page while there is one; only with no history does the key
        // fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            isHandled = true;
        } else {
            isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }

    /**
     * Sets the actions on menu items
     *
     * @param item {MenuItem}
     * @return true if action was performed
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isHandled;

        if (item.getItemId() == android.R.id.home) {
            // Unlike the back key, the home button skips the page history and leaves the activity.
            goBack();
            isHandled = true;
        } else {
            isHandled = super.onOptionsItemSelected(item);
        }

        return isHandled;

    }

    /**
     * Go back to previous activity
     */
    protected void goBack() {
        // Subclasses can override this to change what the home button does; here it just finishes.
        finish();
    }

    /**
     * Initialize toolbar
     */
    @Override
    protected void initializeToolbar(Toolbar toolbar) {

        super.initializeToolbar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_white_24dp);
        // Passing true sets the action bar title; the false branch would hide the app bar instead.
        setActionBar(true);

    }

    /**
     * Sets the actionBar label
     *
     * @param hasLogin true to set the title, false to hide the app bar
     */
    private void setActionBar(boolean hasLogin) {
        if (hasLogin) {
            ActionBar mActionBar = getActionBar();
            if (mActionBar != null) {
                mActionBar.setTitle(getString(R.string.title_activity_signup_login));
            }
        } else {
            appBar.setVisibility(View.GONE);
        }
    }

    /**
     * Initialize rootView and its children
     */
    private void initializeViews() {
        mWebView = (WebView) findViewById(R.id.webView);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mToolbar = (Toolbar) findViewById(R.id.wvToolBar);
        appBar = (AppBarLayout) findViewById(R.id.appBar);
        initializeToolbar(mToolbar);
    }

    /**
     * Initialize WebView Settings
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void initializeWebView() {

        mSettings = mWebView.getSettings();
        // The user agent becomes the application class's fully qualified name,
        // "io.mimi.music.MimiMusicApplication".
        mSettings.setUserAgentString(MimiMusicApplication.class.getName());
        mSettings.setAppCacheEnabled(false);
        // With the app cache off and LOAD_NO_CACHE, pages are fetched from the network on each
        // load.
        mSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        mWebView.setDrawingCacheEnabled(true);

        if (mAction != null && mAction.equals(Constants.MIMI_TERMS)) {
            mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            mWebView.setHorizontalScrollBarEnabled(false);
            mWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event) {
                    boolean result = false;
                    // Any event with two or more pointers is consumed, so pinch zoom never reaches
                    // the web view.
                    if (event.getPointerCount() > 1) {
                        result = true;
                    } else {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                mDownX = event.getX();
                                break;
                            case MotionEvent.ACTION_MOVE:
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                // Moves, ups and cancels keep their Y but take the X saved on the
                                // last down, so the page can only scroll vertically; returning
                                // false still passes the altered event on to the web view.
                                event.setLocation(mDownX, event.getY());
                                break;
                        }
                    }
                    return result;
                }
            });
        }
        mWebView.setWebChromeClient(new MimiWebChromeClient());
    }

    /**
     * Set the window params
     */
    private void initializeWindow() {
        Window window = getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    /**
     * Instance of WebChromeClient and its overrides
     */
    private class MimiWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {

            // Progress runs from 0 to 100; any value below 100 hides the page and shows the bar at
            // that value, and 100 swaps them back.
            if (progress != 100) {
                mWebView.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(progress);
            } else {
                mProgressBar.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }

        }

    }

}
