/*
 * Builds a Sound for an AIFF file only when its header gives 16 or 24 bits per sample, filling it
 * with createFakeSound's placeholder metadata.
 */
package io.mimi.music.utils.sound;

import io.mimi.music.models.entities.Sound;

import java.io.File;
import java.io.IOException;

public class AiffSoundFactory extends SoundFactory {

    private static final String TAG = AiffSoundFactory.class.getSimpleName();

    private boolean isSupportedBitsPerSample(int bitsPerSample) {
        return (16 == bitsPerSample || 24 == bitsPerSample);
    }

    @Override
    public Sound create(File file) {
        try {
            if (isSupportedBitsPerSample(AiffUtils.getBitsPerSample(file))) {
                return createFakeSound(file);
            }
        } catch (IOException e) {
            // The exception is dropped, so a read failure shows only as the null below.
            e.getMessage();
        }
        return null;
    }
}
