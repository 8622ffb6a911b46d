/*
 * Stand-in for the Spotify Android SDK's AudioController: the app's audio output, which the
 * player hands its decoded PCM to and tells of pause, resume and flush.
 */
package com.spotify.sdk.android.player;

public interface AudioController {
    /**
     * Called on the player's thread before anything else.
     */
    void start();

    /**
     * Called on the player's thread when the player is destroyed.
     */
    void stop();

    /**
     * Interleaved 16-bit PCM, samplesPerChannel frames of channels samples each.
     */
    int onAudioDataDelivered(short[] frames, int samplesPerChannel, int sampleRate, int channels);

    void onAudioFlush();

    void onAudioPaused();

    void onAudioResumed();
}
