/*
 * Shows the hearing portal's web login in a full-screen WebView and returns a user token to the
 * calling activity through setResult. When the INTERNET permission holds, onCreate loads the
 * portal URL and passes any incoming token as a query parameter. The page answers through a
 * JavaScript bridge: loginResponse stores a token, personalize returns a token and finishes, and
 * sendError shows a dialog that cancels. onPageFinished records the last URL segment in mPage, and
 * goBack uses it to choose between stepping back in web history and finishing with the stored
 * token.
 */
package io.mimi.sdk.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import io.mimi.sdk.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();
    public static final int REQUEST_CODE_LOGIN = 9991;
    /**
     * Used in both directions: read from the launching intent to prefill the portal URL, and
     * written into the result intent when a token is returned.
     */
    public static final String EXTRA_USER_TOKEN = LoginActivity.class.getName() + ".TOKEN";
    /**
     * Holds the first non-empty token from loginResponse. goBack returns it with RESULT_OK, or
     * RESULT_CANCELED when it is absent. It is written on the bridge thread and read on the UI
     * thread.
     */
    private String mToken;
    private RelativeLayout mMainLayout;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    /**
     * Last path segment of the page that most recently finished loading; null until the first page
     * finishes.
     */
    private String mPage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView because the theme set inside initializeWindow only applies to
        // views inflated after it.
        initializeWindow();
        setContentView(R.layout.activity_login);
        mMainLayout = (RelativeLayout) this.findViewById(R.id.webview_layout);

        // Lets the layout extend under the system bars; initializeLayoutMargin then pads the
        // bottom by the navigation bar height.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        if (isPermissionGranted(this, Manifest.permission.INTERNET)) {
            initializeViews();
            initializeWebView();
        } else {
            Intent returnIntent = new Intent();
            this.setResult(AppCompatActivity.RESULT_CANCELED, returnIntent);
            // Finishes without loading anything. Below API 23 this branch is never reached,
            // because isPermissionGranted returns true there.
            finishWithToast(getApplicationContext(), getString(R.string.error_message_no_permission_internet));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On the login, register, email and country pages this steps back in web history. On
     * personalize, on any other page, or while mPage is null, it closes the activity: a non-empty
     * mToken is returned with RESULT_OK, otherwise the result is RESULT_CANCELED. For example, the
     * bare start URL ends in '#', so it falls to the default branch.
     */
    protected void goBack() {
        if (mPage != null) {
            switch (mPage) {
                case Constants.LOGIN:
                case Constants.REGISTER:
                case Constants.EMAIL:
                case Constants.COUNTRY:
                    mWebView.goBack();
                    break;
                case Constants.PERSONALIZE:
                default:
                    boolean mHasToken = false;
                    Intent returnIntent = new Intent();

                    if (mToken != null && !mToken.isEmpty()) {
                        mHasToken = true;
                    }

                    if (mHasToken) {
                        returnIntent.putExtra(EXTRA_USER_TOKEN, mToken);
                        this.setResult(AppCompatActivity.RESULT_OK, returnIntent);
                    } else {
                        this.setResult(AppCompatActivity.RESULT_CANCELED, returnIntent);
                    }
                    finish();
                    break;
            }
        } else {
            // No page has finished loading yet, so there is no portal page to step back to; the
            // same token-or-cancel result as the default branch is returned.
            boolean mHasToken = false;
            Intent returnIntent = new Intent();
            if (mToken != null && !mToken.isEmpty()) {
                mHasToken = true;
            }

            if (mHasToken) {
                returnIntent.putExtra(EXTRA_USER_TOKEN, mToken);
                this.setResult(AppCompatActivity.RESULT_OK, returnIntent);
            } else {
                this.setResult(AppCompatActivity.RESULT_CANCELED, returnIntent);
            }
            finish();
        }
    }

    private void initializeViews() {
        mWebView = (WebView) this.findViewById(R.id.webView);
        mProgressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        initializeLayoutMargin();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initializeWebView() {
        WebSettings mSettings = mWebView.getSettings();
        mSettings.setAppCacheEnabled(false);
        // With caching off, each load fetches the portal from the network.
        mSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        mWebView.setDrawingCacheEnabled(true);
        mWebView.setWebChromeClient(new MimiWebChromeClient());
        mWebView.setWebViewClient(new MimiWebViewClient());
        mSettings.setJavaScriptEnabled(true);
        // Exposes MimiAppInterface's @JavascriptInterface methods to page scripts as the global
        // object Android.
        mWebView.addJavascriptInterface(new MimiAppInterface(this), "Android");
        String url = "https://" + Constants.MIMI_HOST + Constants.MIMI_HOST_URL_LOGIN;
        String parameters = null;

        if (this.getIntent().getStringExtra(EXTRA_USER_TOKEN) != null) {
            // Example: an incoming token abc appends ?token=abc after the #/ of the login path.
            parameters = "token=" + this.getIntent().getExtras().getString(EXTRA_USER_TOKEN);
        }

        if (parameters != null) {
            url += "?" + parameters;
        }

        mWebView.loadUrl(url);
    }

    private void initializeWindow() {
        Window window = this.getWindow();
        setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // permit drawing behind system bars
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        View decorView = window.getDecorView();
        // Hides the status bar; with the translucent flags above, content draws behind both system
        // bars.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    private void initializeLayoutMargin() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mMainLayout.getLayoutParams();
        layoutParams.setMargins(
                0,
                0,
                0,
                getSoftButtonsBarSizePort(this));
        mMainLayout.setLayoutParams(layoutParams);
    }

    private void finishWithToast(Context mContext, @NonNull String error) {
        Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
        this.finish();
    }

    /**
     * Measures the navigation bar height as the gap between the real display height and the usable
     * height. Example: a real height of 1920 px and a usable height of 1794 px give 126. When no
     * bar takes space the two heights match and it returns 0.
     */
    private static int getSoftButtonsBarSizePort(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int usableHeight = metrics.heightPixels;
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight)
            return realHeight - usableHeight;
        else
            return 0;
    }

    private static boolean isPermissionGranted(Context context, String permission) {
        // Below API 23 permissions are granted at install time, so the check short-circuits to
        // true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (context.checkSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED);
    }

    private class MimiWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Links on the portal host stay in the WebView, and returning false lets it load them.
            // Any other host opens in another app through an ACTION_VIEW intent, and returning
            // true stops the WebView from loading it.
            if (Constants.MIMI_HOST.equals(request.getUrl().getHost())) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
            LoginActivity.this.startActivity(intent);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Takes the last '/'-separated segment of the current URL; for example, .../#/login
            // gives login. Java's split drops trailing empty strings, so a URL ending in #/ yields
            // '#'.
            mPage = mWebView.getUrl().split("/")[mWebView.getUrl().split("/").length - 1];
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // A load error of the page itself ends the activity with RESULT_CANCELED; a failed
            // subresource, such as an image or icon, leaves the page usable.
            super.onReceivedError(view, request, error);
            if (!request.isForMainFrame()) {
                return;
            }
            Intent returnIntent = new Intent();
            LoginActivity.this.setResult(RESULT_CANCELED, returnIntent);
            finishWithToast(getApplicationContext(), getString(R.string.error_message_failed_to_load_login_page));
        }
    }

    private class MimiWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // The WebView stays hidden and the progress bar shows the percentage until loading
            // reaches 100.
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

    private class MimiAppInterface {
        Context mContext;

        MimiAppInterface(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public void loginResponse(String response) {
            // Keeps only the first valid token and ignores later responses once mToken is set. The
            // response must be JSON with a token string; otherwise the JSONException is logged and
            // mToken stays null.
            if (mToken == null) {
                try {
                    JSONObject result = new JSONObject(response);
                    String token = result.getString("token");
                    if (token != null && !token.isEmpty()) {
                        mToken = token;
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Failed to get login/register info");
                }
            }
        }

        @JavascriptInterface
        public void personalize(String response) {
            Intent returnIntent = new Intent();
            try {
                // Expects JSON with an audiogram object holding a token. A missing field throws
                // JSONException and the result becomes RESULT_CANCELED. The activity finishes in
                // every case and returns this token, not mToken.
                JSONObject profile = new JSONObject(response);
                JSONObject audiogram = profile.getJSONObject("audiogram");
                String token = audiogram.getString("token");
                if (token != null) {
                    returnIntent.putExtra(EXTRA_USER_TOKEN, token);
                    LoginActivity.this.setResult(AppCompatActivity.RESULT_OK, returnIntent);
                } else {
                    LoginActivity.this.setResult(AppCompatActivity.RESULT_CANCELED, returnIntent);
                }
            } catch (JSONException e) {
                LoginActivity.this.setResult(AppCompatActivity.RESULT_CANCELED, returnIntent);
                Log.e(TAG, "Failed doing personalize");
            }
            LoginActivity.this.finish();
        }

        @JavascriptInterface
        public void sendError(int errorCode) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext, R.style.DialogTheme)
                    .setTitle("Error")
                    .setMessage("Error code: " + errorCode)
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismissing the error dialog cancels the whole login flow.
                            Intent returnIntent = new Intent();
                            LoginActivity.this.setResult(AppCompatActivity.RESULT_CANCELED, returnIntent);
                            LoginActivity.this.finish();
                        }
                    });

            // Bridge methods run on a background thread; the dialog is shown on the UI thread.
            LoginActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alertDialogBuilder.show();
                }
            });
        }
    }
}
