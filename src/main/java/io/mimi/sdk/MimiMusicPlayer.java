/*
 * Implements MusicPlayer by forwarding every call to the one shared SuperpoweredBridgeHelper
 * instance, so all players in the process share its native playback state and its single
 * completion and prepared listener slots. create builds a player and opens the Uri's path. The
 * listener setters wrap the caller's listener so that callbacks receive this player. prepare loads
 * nothing; it fires whatever prepared listener is registered at that moment, so
 * setOnPreparedListener has to be called first.
 */
package io.mimi.sdk;

import android.net.Uri;

import io.mimi.sdk.model.entities.AudioConfiguration;
import io.mimi.sdk.utils.SuperpoweredBridgeHelper;

import java.io.IOException;

public class MimiMusicPlayer implements MusicPlayer {
    private static final String TAG = MimiMusicPlayer.class.getSimpleName();
    private MimiMusicPlayer mimiMusicPlayer;

    /**
     * A null uri throws NullPointerException here. An IOException from setDataSource is printed to
     * standard error and the player is still returned, so the caller gets no sign that opening
     * failed.
     */
    public static MusicPlayer create(AudioConfiguration audioConfiguration, Uri uri) {
        MimiMusicPlayer mimiMusicPlayer = new MimiMusicPlayer(audioConfiguration);
        try {
            mimiMusicPlayer.setDataSource(uri.getPath());
        } catch (IOException ioe) {
            System.err.println("Caught IOException: " + ioe.getMessage());
        }
        return mimiMusicPlayer;
    }

    /**
     * Native setup runs only for the first player built in the process. Sample rate and buffer
     * size passed to any later player are ignored.
     */
    public MimiMusicPlayer(AudioConfiguration audioConfiguration) {
        SuperpoweredBridgeHelper.getInstance().setupSuperpowered(audioConfiguration);
    }

    @Override
    public int getCurrentPosition() {
        return SuperpoweredBridgeHelper.getInstance().getPosition();
    }

    @Override
    public int getDuration() {
        return SuperpoweredBridgeHelper.getInstance().getDuration();
    }

    @Override
    public boolean isPlaying() {
        return SuperpoweredBridgeHelper.getInstance().isPlaying();
    }

    @Override
    public void pause() {
        new StringBuilder().append("Player Position(pause) : ").append(SuperpoweredBridgeHelper.getInstance().getPosition()).toString();

        SuperpoweredBridgeHelper.getInstance().pause();
    }

    @Override
    public void prepare() throws IOException {
    	// Runs the registered prepared listener right away on the calling thread. If no listener
    	// is set, nothing happens.
    	SuperpoweredBridgeHelper.getInstance().jniOnPreparedCallback();
    }

    @Override
    public void release() {
        // Does the same as stop and reset: pause, which also marks the audio idle, then rewind to
        // position 0.
        SuperpoweredBridgeHelper.getInstance().pause();
        SuperpoweredBridgeHelper.getInstance().seekTo(0);
    }

    @Override
    public void reset() {
        SuperpoweredBridgeHelper.getInstance().pause();
        SuperpoweredBridgeHelper.getInstance().seekTo(0);
    }

    @Override
    public void seekTo(int position) {
        SuperpoweredBridgeHelper.getInstance().seekTo(position);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        SuperpoweredBridgeHelper.getInstance().openFile(path);
    }

    @Override
    public void setMimifierValue(int mimifierValue) {
        SuperpoweredBridgeHelper.getInstance().onMimifierValue(mimifierValue);
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        // A null listener is stored as null and clears any listener set before. The helper holds
        // only one listener, so registering through one player replaces a listener registered
        // through another.
        SuperpoweredBridgeHelper.OnCompletionListener onCompletionListener = null;
        if (listener != null) {
            onCompletionListener = new SuperpoweredBridgeHelper.OnCompletionListener() {
                public void onCompletion() {
                    listener.onCompletion(MimiMusicPlayer.this);
                }
            };
        }
        SuperpoweredBridgeHelper.getInstance().setOnCompletionListener(onCompletionListener);
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        SuperpoweredBridgeHelper.OnPreparedListener onPreparedListener = null;
        if (listener != null) {
            onPreparedListener = new SuperpoweredBridgeHelper.OnPreparedListener() {
                public void onPrepared() {
                    listener.onPrepared(MimiMusicPlayer.this);
                }
            };
        }
        SuperpoweredBridgeHelper.getInstance().setOnPreparedListener(onPreparedListener);
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
    }

    @Override
    public void showtDown() {
    }

    @Override
    public void start() {
        // play clears the idle flag before it starts native playback.
        SuperpoweredBridgeHelper.getInstance().play();
    }

    @Override
    public void stop() {
        SuperpoweredBridgeHelper.getInstance().pause();
        SuperpoweredBridgeHelper.getInstance().seekTo(0);
    }
}
