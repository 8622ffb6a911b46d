/*
 * Playback contract: open a source with setDataSource, then drive it with prepare, start, pause,
 * seekTo and stop, and read position, duration and playing state. Event callbacks arrive through
 * the three nested listener types, and each one is handed the player that raised the event.
 */
package io.mimi.sdk;

import java.io.IOException;

public interface MusicPlayer {
    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract boolean isPlaying();

    public abstract void pause();

    /**
     * Callers should expect the prepared callback to come from here, since this is where
     * implementations may fire it.
     */
    public abstract void prepare() throws IOException;

    public abstract void release();

    public abstract void reset();

    public abstract void seekTo(int position);

    public abstract void setDataSource(String path) throws IOException;

    public abstract void setMimifierValue(int value);

    public abstract void setOnCompletionListener(OnCompletionListener onCompletionListener);

    public abstract void setOnPreparedListener(OnPreparedListener onPreparedListener);

    public abstract void setOnSeekCompleteListener(OnSeekCompleteListener onSeekCompleteListener);

    public abstract void showtDown();

    public abstract void start();

    public abstract void stop();

    /**
     * Passing null to the matching setter clears the listener in the shown implementation.
     */
    public interface OnCompletionListener {
        public abstract void onCompletion(MusicPlayer mp);
    }

    public interface OnSeekCompleteListener {
        public abstract void onSeekComplete(MusicPlayer mp);
    }

    public interface OnPreparedListener {
        public abstract void onPrepared(MusicPlayer mp);
    }
}
