/*
 * Stand-in for the Spotify Android SDK's AuthenticationResponse: the login screen's answer, an
 * authorization code or an error (UNKNOWN when the screen was left without one).
 */
package com.spotify.sdk.android.authentication;

public class AuthenticationResponse {
    public enum Type {
        CODE, ERROR, UNKNOWN
    }

    private final Type mType;
    private final String mCode;
    private final String mError;

    AuthenticationResponse(Type type, String code, String error) {
        mType = type;
        mCode = code;
        mError = error;
    }

    public Type getType() {
        return mType;
    }

    public String getCode() {
        return mCode;
    }

    public String getError() {
        return mError;
    }
}
