/*
 * Stand-in for the Spotify Android SDK's AuthenticationRequest: what the login screen asks the
 * accounts service for (client id, response type, redirect URI, scopes).
 */
package com.spotify.sdk.android.authentication;

public class AuthenticationRequest {
    final String mClientId;
    final AuthenticationResponse.Type mResponseType;
    final String mRedirectUri;
    final String[] mScopes;

    private AuthenticationRequest(Builder builder) {
        mClientId = builder.mClientId;
        mResponseType = builder.mResponseType;
        mRedirectUri = builder.mRedirectUri;
        mScopes = builder.mScopes;
    }

    public static class Builder {
        private final String mClientId;
        private final AuthenticationResponse.Type mResponseType;
        private final String mRedirectUri;
        private String[] mScopes = new String[0];

        /**
         * This stub accepts a null client id, response type or redirect URI, unlike the Spotify
         * SDK, whose builder throws IllegalArgumentException for them.
         */
        public Builder(String clientId, AuthenticationResponse.Type responseType, String redirectUri) {
            mClientId = clientId;
            mResponseType = responseType;
            mRedirectUri = redirectUri;
        }

        public Builder setScopes(String[] scopes) {
            mScopes = scopes;
            return this;
        }

        public AuthenticationRequest build() {
            return new AuthenticationRequest(this);
        }
    }
}
