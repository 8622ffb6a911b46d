/*
 * Stand-in for the Spotify Android SDK's AuthenticationClient: starts the (stand-in) login screen
 * and reads the code or error it returns.
 */
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class AuthenticationClient {

    private AuthenticationClient() {
    }

    public static Intent createLoginActivityIntent(Activity contextActivity, AuthenticationRequest request) {
        Intent intent = new Intent(contextActivity, LoginActivity.class);
        intent.putExtra(LoginActivity.EXTRA_CLIENT_ID, request.mClientId);
        intent.putExtra(LoginActivity.EXTRA_RESPONSE_TYPE, request.mResponseType.name().toLowerCase());
        intent.putExtra(LoginActivity.EXTRA_REDIRECT_URI, request.mRedirectUri);
        intent.putExtra(LoginActivity.EXTRA_SCOPES, request.mScopes);
        return intent;
    }

    public static AuthenticationResponse getResponse(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK && intent != null) {
            if (intent.hasExtra(LoginActivity.EXTRA_CODE)) {
                return new AuthenticationResponse(AuthenticationResponse.Type.CODE, intent.getStringExtra(LoginActivity.EXTRA_CODE), null);
            }
            if (intent.hasExtra(LoginActivity.EXTRA_ERROR)) {
                return new AuthenticationResponse(AuthenticationResponse.Type.ERROR, null, intent.getStringExtra(LoginActivity.EXTRA_ERROR));
            }
        }
        return new AuthenticationResponse(AuthenticationResponse.Type.UNKNOWN, null, null);
    }

    /**
     * The stand-in login screen keeps no session cookies, so there is nothing to clear.
     */
    public static void clearCookies(Context context) {
    }
}
