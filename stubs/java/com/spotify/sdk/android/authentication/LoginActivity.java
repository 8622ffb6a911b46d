/*
 * Stand-in for the Spotify Android SDK's login screen. Instead of the accounts service's web page
 * it shows the requested scopes and one button; the button asks the accounts service's authorize
 * endpoint for a code (the system property spotify.accounts.url, default the real service, names
 * it) and returns the code, or the error, in its result intent.
 */
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoginActivity extends Activity {
    static final String EXTRA_CLIENT_ID = "client_id";
    static final String EXTRA_RESPONSE_TYPE = "response_type";
    static final String EXTRA_REDIRECT_URI = "redirect_uri";
    static final String EXTRA_SCOPES = "scopes";
    static final String EXTRA_CODE = "code";
    static final String EXTRA_ERROR = "error";

    private Button mLoginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView scopes = new TextView(this);
        scopes.setText("Spotify: " + TextUtils.join(", ", getIntent().getStringArrayExtra(EXTRA_SCOPES)));
        layout.addView(scopes);
        mLoginButton = new Button(this);
        mLoginButton.setText("Log in");
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoginButton.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Intent result = authorize();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setResult(RESULT_OK, result);
                                finish();
                            }
                        });
                    }
                }).start();
            }
        });
        layout.addView(mLoginButton);
        setContentView(layout);
    }

    /**
     * GET /authorize answers with a redirect to the redirect URI carrying code or error.
     */
    private Intent authorize() {
        Intent intent = getIntent();
        Intent result = new Intent();
        String accounts = System.getProperty("spotify.accounts.url", "https://accounts.spotify.com");
        Uri uri = Uri.parse(accounts + "/authorize").buildUpon()
                .appendQueryParameter("client_id", intent.getStringExtra(EXTRA_CLIENT_ID))
                .appendQueryParameter("response_type", intent.getStringExtra(EXTRA_RESPONSE_TYPE))
                .appendQueryParameter("redirect_uri", intent.getStringExtra(EXTRA_REDIRECT_URI))
                .appendQueryParameter("scope", TextUtils.join(" ", intent.getStringArrayExtra(EXTRA_SCOPES)))
                .build();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            // Unlike the SDK, which completes the login in a web page, this does not follow the
            // redirect: the code or error is read from the Location header, and a response with no
            // Location gives "HTTP " plus the status as the error.
            connection.setInstanceFollowRedirects(false);
            String location = connection.getHeaderField("Location");
            int status = connection.getResponseCode();
            connection.disconnect();
            if (location == null) {
                result.putExtra(EXTRA_ERROR, "HTTP " + status);
            } else if (Uri.parse(location).getQueryParameter(EXTRA_CODE) != null) {
                result.putExtra(EXTRA_CODE, Uri.parse(location).getQueryParameter(EXTRA_CODE));
            } else {
                result.putExtra(EXTRA_ERROR, Uri.parse(location).getQueryParameter(EXTRA_ERROR));
            }
        } catch (IOException e) {
            result.putExtra(EXTRA_ERROR, e.toString());
        }
        return result;
    }
}
