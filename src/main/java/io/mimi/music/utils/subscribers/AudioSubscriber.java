/*
 * Connects bus events to the system audio manager: a request event asks for lasting focus on the
 * music stream and an abandon event gives it up. Both calls pass the same listener object, so the
 * abandon call releases the focus that the request obtained. When the system reports a permanent
 * focus loss, the listener posts a loss event back onto the shared bus.
 */
package io.mimi.music.utils.subscribers;

import android.content.Context;
import android.media.AudioManager;

import com.squareup.a.h;

import io.mimi.music.a.AbandonAudioFocusEvent;
import io.mimi.music.a.AudioFocusLossEvent;
import io.mimi.music.a.RequestAudioFocusEvent;
import io.mimi.music.utils.BusHolder;

public class AudioSubscriber implements Subscriber {
    private static final String TAG = AudioSubscriber.class.getSimpleName();

    private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener =
        new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // Only permanent loss is forwarded; transient losses and focus gains fall through
                // the switch and do nothing.
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS:
                        BusHolder.getInstance().post(new AudioFocusLossEvent());
                        break;
                }
            }
        };

    private Context mContext;

    public AudioSubscriber(Context context) {
        mContext = context;
    }

    @h
    public void abandonAudioFocus(AbandonAudioFocusEvent event) {
        ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE))
            .abandonAudioFocus(mOnAudioFocusChangeListener);
    }

    @h
    public void onAudioFocusRequested(RequestAudioFocusEvent event) {
        ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE))
            .requestAudioFocus(mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }
}
