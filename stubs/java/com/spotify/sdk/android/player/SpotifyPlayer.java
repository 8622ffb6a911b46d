/*
 * Stand-in for the Spotify Android SDK's streaming player. It streams nothing: for a track URI it
 * synthesises a 440 Hz tone of the track's duration at 44.1 kHz stereo (the format the real player
 * delivers) and hands it to its AudioController in real time on its own thread. It tells the
 * controller of pause, resume and flush (new track, seek) and reports the position and the end of
 * the track. The access token is taken as the real player takes it; with no stream it is not used.
 */
package com.spotify.sdk.android.player;

import java.util.ArrayDeque;

public class SpotifyPlayer {
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNELS = 2;
    private static final int FRAMES_PER_BUFFER = 2048;
    private static final long AHEAD_NANOS = 200000000L;
    private static final int EVENT_FLUSH = 1;
    private static final int EVENT_PAUSED = 2;
    private static final int EVENT_RESUMED = 3;

    private final AudioController mController;
    private final Object mLock = new Object();
    private final ArrayDeque<Integer> mEvents = new ArrayDeque<>();
    private OnTrackEndListener mTrackEndListener;
    private String mUri;
    private long mFrame;
    private long mEndFrame;
    private long mDueNanos;
    private boolean mPlaying;
    private boolean mPaused;
    private boolean mDestroyed;

    public SpotifyPlayer(String accessToken, AudioController controller) {
        mController = controller;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loop();
            }
        }, "SpotifyPlayer");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Called on the player's thread once the last frame of a track is delivered.
     */
    public void setOnTrackEndListener(OnTrackEndListener listener) {
        mTrackEndListener = listener;
    }

    /**
     * Plays the track from its start; the duration stands in for the stream's length.
     */
    public void playUri(String uri, long durationMs) {
        synchronized (mLock) {
            if (mUri != null) {
                mEvents.add(EVENT_FLUSH);
            }
            if (mPaused) {
                mEvents.add(EVENT_RESUMED);
                mPaused = false;
            }
            mUri = uri;
            mFrame = 0;
            mEndFrame = durationMs * SAMPLE_RATE / 1000;
            mPlaying = true;
            mDueNanos = System.nanoTime();
            mLock.notifyAll();
        }
    }

    public void pause() {
        synchronized (mLock) {
            if (mPlaying) {
                mPlaying = false;
                mPaused = true;
                mEvents.add(EVENT_PAUSED);
                mLock.notifyAll();
            }
        }
    }

    public void resume() {
        synchronized (mLock) {
            if (mPaused) {
                mPaused = false;
                mPlaying = true;
                mEvents.add(EVENT_RESUMED);
                mDueNanos = System.nanoTime();
                mLock.notifyAll();
            }
        }
    }

    public void seekToPosition(int positionMs) {
        synchronized (mLock) {
            mFrame = Math.min((long) positionMs * SAMPLE_RATE / 1000, mEndFrame);
            mEvents.add(EVENT_FLUSH);
            mDueNanos = System.nanoTime();
            mLock.notifyAll();
        }
    }

    public int getPositionMs() {
        synchronized (mLock) {
            return (int) (mFrame * 1000 / SAMPLE_RATE);
        }
    }

    public boolean isPlaying() {
        synchronized (mLock) {
            return mPlaying;
        }
    }

    /**
     * Ends the player's thread, which stops the AudioController.
     */
    public void destroy() {
        synchronized (mLock) {
            mDestroyed = true;
            mLock.notifyAll();
        }
    }

    private void loop() {
        mController.start();
        while (true) {
            int event = 0;
            short[] buffer = null;
            int frames = 0;
            String ended = null;
            long sleepNanos = 0;
            synchronized (mLock) {
                while (mEvents.isEmpty() && !mPlaying && !mDestroyed) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException e) {
                        mDestroyed = true;
                    }
                }
                if (!mEvents.isEmpty()) {
                    event = mEvents.poll();
                } else if (mDestroyed) {
                    break;
                } else {
                    frames = (int) Math.min(FRAMES_PER_BUFFER, mEndFrame - mFrame);
                    buffer = tone(mFrame, frames);
                    mFrame += frames;
                    mDueNanos += frames * 1000000000L / SAMPLE_RATE;
                    sleepNanos = mDueNanos - System.nanoTime() - AHEAD_NANOS;
                    if (mFrame >= mEndFrame) {
                        mPlaying = false;
                        ended = mUri;
                    }
                }
            }
            if (event == EVENT_FLUSH) {
                mController.onAudioFlush();
            } else if (event == EVENT_PAUSED) {
                mController.onAudioPaused();
            } else if (event == EVENT_RESUMED) {
                mController.onAudioResumed();
            }
            if (frames > 0) {
                mController.onAudioDataDelivered(buffer, frames, SAMPLE_RATE, CHANNELS);
            }
            if (ended != null && mTrackEndListener != null) {
                mTrackEndListener.onTrackEnd(ended);
            }
            if (sleepNanos > 0) {
                try {
                    Thread.sleep(sleepNanos / 1000000L);
                } catch (InterruptedException e) {
                    destroy();
                }
            }
        }
        mController.stop();
    }

    private static short[] tone(long firstFrame, int frames) {
        short[] buffer = new short[frames * CHANNELS];
        for (int i = 0; i < frames; i++) {
            short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * (firstFrame + i) / SAMPLE_RATE));
            for (int c = 0; c < CHANNELS; c++) {
                buffer[i * CHANNELS + c] = sample;
            }
        }
        return buffer;
    }

    public interface OnTrackEndListener {
        void onTrackEnd(String uri);
    }
}
