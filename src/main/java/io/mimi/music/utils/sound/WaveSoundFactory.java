/*
 * Builds a Sound for a WAV file only when its fmt chunk gives 16 or 24 bits per sample, filling it
 * with createFakeSound's placeholder metadata.
 */
package io.mimi.music.utils.sound;

import io.mimi.music.models.entities.Sound;

import java.io.File;
import java.io.IOException;

public class WaveSoundFactory extends SoundFactory {

    private static final String TAG = WaveSoundFactory.class.getSimpleName();

    private boolean isSupportedBitsPerSample(short bitsPerSample) {
        return (16 == bitsPerSample || 24 == bitsPerSample);
    }

    @Override
    public Sound create(File file) {
        try {
            if (isSupportedBitsPerSample(WaveUtils.getBitsPerSample(file))) {
                return createFakeSound(file);
            }
        } catch (IOException e) {
            // The exception is dropped, so a read failure shows only as the null below.
            e.getMessage();
        }

        return null;
    }
}
