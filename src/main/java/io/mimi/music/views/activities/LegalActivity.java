/*
 * Shows one legal document in a web view, taking its URL and toolbar title from the launching
 * intent's extras before handing over to the base onCreate. A custom web view client keeps
 * navigation inside pages whose address starts with that URL. It sends mailto links to an email
 * app and any other link to the device's default viewer. If the page fails to load, the screen
 * closes with a toast.
 */
package io.mimi.music.views.activities;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import io.mimi.music.R;
import io.mimi.music.utils.EmailUtils;

public class LegalActivity extends WebViewActivity {

    /**
     * The page prefix the web view is confined to; both this and mTitle stay null when the intent
     * carries no extras.
     */
    private String mURL;
    private String mTitle;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mURL = extras.getString("url");
            mTitle = extras.getString("title");
        }
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void initializeWebView() {
        super.initializeWebView();

        mToolbar.setTitle(mTitle);
        mToolbar.setNavigationIcon(R.drawable.ic_back_white_24dp);

        // set webview client
        mWebView.setWebViewClient(new WebViewClient() {
            // This overload is only called from API 23 on, and it fires for any failing resource
            // on the page, not only the main document. Each such failure finishes the screen with
            // a toast.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
                super.onReceivedError(view, request, error);
                finishWithToast(getApplicationContext(), getString(R.string.error_message_failed_to_load_legal_url));
            }

            // Returning true tells the web view the app dealt with the URL, so it does not load it
            // itself; false lets it load in place.
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

                boolean handled;

                // open the email application instead of loading mailto links in the webview.
                if (url.startsWith("mailto:")) {
                    try {
                        // The intent comes from EmailUtils alone, so the address in the clicked
                        // mailto link is not passed on.
                        final Intent emailIntent = EmailUtils.getLegalEmailIntent(getApplicationContext());
                        getApplicationContext().startActivity(emailIntent);
                        Toast.makeText(getApplicationContext().getApplicationContext(), R.string.message_starting_email_application, Toast.LENGTH_SHORT).show();
                    } catch (final ActivityNotFoundException ex) {
                        Toast.makeText(getApplicationContext().getApplicationContext(), R.string.error_message_no_application_found, Toast.LENGTH_SHORT).show();
                    }

                    handled = true;

                } else {
                    // restrict webview to url. refuse loading anything else than mURL in this webview.
                    handled = !url.startsWith(mURL);

                    if (handled) {
                        // use default app to open link
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                }
                return handled;
            }

        });
        mWebView.loadUrl(mURL);
    }
}
