/*
 * Receives PCM buffers from the Spotify player through AudioController, runs them through
 * MimiHelper, and writes the result to an Android AudioTrack that it creates on the first buffer.
 * It also handles the player's pause, resume, flush and stop calls and the system's audio focus
 * changes. start() or onAudioResumed() must obtain mAudioManager before stop(), onAudioPaused() or
 * a focus loss uses it. The callbacks share mAudioTrack, mVolume and mDucked. Muting takes effect
 * at once, while any raise in volume is applied 800 ms later on a new thread. Focus gains and
 * losses are reported to the OnAudioFocusChangeListener passed to the constructor.
 */
package io.mimi.music.helpers;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.util.Log;

import com.spotify.sdk.android.player.AudioController;

import io.mimi.sdk.helper.MimiHelper;

public class SpotifyHelper implements AudioController, AudioManager.OnAudioFocusChangeListener {

    private Context mContext;
    private AudioManager mAudioManager;
    private AudioTrack mAudioTrack = null;
    /**
     * Last volume requested through changeVolume, not necessarily the one applied yet; it lets
     * repeated raises to the same level be skipped.
     */
    private float mVolume = AudioTrack.getMaxVolume();
    /**
     * Set on a duckable focus loss and cleared on AUDIOFOCUS_GAIN; onAudioDataDelivered reads it
     * on every buffer to pick half or full volume.
     */
    private boolean mDucked;
    /**
     * Track sample rate chosen by MimiHelper when the track is built; every later buffer is
     * compared against it.
     */
    private int mOptSampleRate;
    private MimiHelper mHelper;
    private OnAudioFocusChangeListener mFocusChangeListener;

    /**
     * The listener is called on focus changes without a null check, so it must be non-null.
     */
    public SpotifyHelper(Context context, OnAudioFocusChangeListener listener) {
        mContext = context;
        mFocusChangeListener = listener;
        mHelper = MimiHelper.getInstance();
    }

    @Override
    public void start() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    @Override
    public void stop() {
        if (mAudioTrack != null) {
            changeVolume(AudioTrack.getMinVolume());
            mAudioTrack.flush();
            mAudioTrack.stop();
            mAudioManager.abandonAudioFocus(this);
        }
    }

    @Override
    public int onAudioDataDelivered(short[] frames, int samplesPerChannel, int sampleRate, int channels) {
        try {
            // Lazily create the output track on the first delivered buffer
            if (mAudioTrack == null) {
                int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
                int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
                // The buffer is four times the platform minimum, for example 3528 becomes 14112,
                // and mHelper.setup receives the same size.
                int mMinSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat) * 4;
                // The track runs at the rate MimiHelper picks for the input rate, which may differ
                // from the rate Spotify delivers.
                mOptSampleRate = mHelper.getOptimalSampleRate(sampleRate);
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mOptSampleRate, channelConfig,
                        audioFormat, mMinSize, AudioTrack.MODE_STREAM);
                // The track starts muted; the volume is raised by the changeVolume call after
                // processing, with that call's delay.
                changeVolume(AudioTrack.getMinVolume());
                mAudioTrack.play();
                mHelper.setup(mOptSampleRate, mMinSize);
            }
            short[] samples;
            // Buffers go straight to processing only when they already match the track rate and
            // are not mono; frames.length / channels gives frames per channel, so 4096 stereo
            // shorts give 2048. Resampled output is treated as two channels, which matches
            // CHANNEL_OUT_STEREO.
            if (sampleRate == mOptSampleRate && channels != 1) {
                samples = mHelper.process(frames, frames.length / channels);
            } else {
                short[] resampleFrames = mHelper.resample(frames, frames.length / channels, channels, sampleRate, mOptSampleRate);
                samples = mHelper.process(resampleFrames, resampleFrames.length / 2);
            }
            // The target volume is requested on every buffer, but changeVolume starts a delayed
            // raise only when the target differs from mVolume, so steady playback starts no extra
            // threads.
            if (mAudioTrack != null) {
                // A ducked track stays at half volume until focus is regained.
                changeVolume(mDucked ? AudioTrack.getMaxVolume() / 2 : AudioTrack.getMaxVolume());
                try {
                    return mAudioTrack.write(samples, 0, samples.length);
                } catch (NullPointerException ignored) {
                }
            }
        } catch (IllegalStateException e) {
            // A track that failed to initialize is dropped, so the next buffer sets up a new one.
            Log.e(getClass().getSimpleName(), "Exception playing audio.", e);
            // A track that is still initialized is kept even after the exception.
            if (mAudioTrack != null && mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                mAudioTrack.release();
                mAudioTrack = null;
            }
        }
        return 0;
    }

    @Override
    public void onAudioFlush() {
        if (mAudioTrack != null) {
            // A playing track ignores flush, so it is paused for the flush and then played again.
            boolean playing = mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
            mAudioTrack.pause();
            mAudioTrack.flush();
            if (playing) {
                mAudioTrack.play();
            }
        }
    }

    @Override
    public void onAudioPaused() {
        if (mAudioTrack != null) {
            try {
                changeVolume(AudioTrack.getMinVolume());
                mAudioTrack.flush();
                mAudioTrack.pause();
                mAudioManager.abandonAudioFocus(SpotifyHelper.this);
            } catch (IllegalStateException ignored) {
            }
        }
    }

    @Override
    public void onAudioResumed() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }
        int request = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (request == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            if (mAudioTrack != null) {
                try {
                    mAudioTrack.flush();
                    mAudioTrack.play();
                    changeVolume(AudioTrack.getMaxVolume());
                } catch (IllegalStateException ignored) {
                }
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT && mAudioTrack != null &&
                mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            if (mAudioTrack != null) {
                mAudioTrack.flush();
                mAudioTrack.pause();
            }
            mFocusChangeListener.onAudioFocusChanged(false);
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            mDucked = false;
            // This requests focus again and, once it is granted, flushes, plays and raises to full
            // volume.
            onAudioResumed();
            mFocusChangeListener.onAudioFocusChanged(true);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            if (mAudioTrack != null) {
                mAudioTrack.flush();
                mAudioTrack.pause();
            }
            mAudioManager.abandonAudioFocus(this);
            mFocusChangeListener.onAudioFocusChanged(false);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            mDucked = true;
            // The half volume, like any raise, takes effect 800 ms later.
            changeVolume(AudioTrack.getMaxVolume() / 2);
        }
    }

    /**
     * The minimum is applied immediately every time. Any other volume is applied after 800 ms on a
     * new thread, and only when it differs from the last request. For example, full then half
     * starts one thread, while half twice in a row starts just one.
     */
    private void changeVolume(final float volume) {
        if (volume == AudioTrack.getMinVolume()) {
            mVolume = volume;
            if (mAudioTrack != null) {
                mAudioTrack.setVolume(volume);
            }
        } else {
            if (mVolume != volume) {
                mVolume = volume;
                // Raise the volume after a short delay to avoid audible clicks
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(800);
                            // The track is read again after the sleep because the exception path
                            // in onAudioDataDelivered may have released it and set it to null.
                            if (mAudioTrack != null) {
                                mAudioTrack.setVolume(volume);
                            }
                        } catch (InterruptedException ie) {
                            Log.e(getClass().getSimpleName(), "Exception changing volume.", ie);
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * gain is true on AUDIOFOCUS_GAIN and false on a permanent loss or on a transient loss while
     * playing.
     */
    public interface OnAudioFocusChangeListener {
        void onAudioFocusChanged(boolean gain);
    }


}
