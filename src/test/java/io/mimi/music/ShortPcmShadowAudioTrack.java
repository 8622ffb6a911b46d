package io.mimi.music;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Robolectric's AudioTrack shadow hears only byte writes; the players write 16-bit samples. This
 * hands short writes on as bytes, so ShadowAudioTrack's audio data listeners hear them too.
 * Registered for every test in robolectric.properties.
 */
@Implements(AudioTrack.class)
public class ShortPcmShadowAudioTrack extends ShadowAudioTrack {
    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
        ByteBuffer bytes = ByteBuffer.allocate(sizeInShorts * 2).order(ByteOrder.nativeOrder());
        bytes.asShortBuffer().put(audioData, offsetInShorts, sizeInShorts);
        return native_write_byte(bytes.array(), 0, sizeInShorts * 2, format, isBlocking) / 2;
    }
}
