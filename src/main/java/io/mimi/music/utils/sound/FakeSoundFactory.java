/*
 * Builds a placeholder Sound for any file without reading its contents.
 */
package io.mimi.music.utils.sound;

import io.mimi.music.models.entities.Sound;

import java.io.File;

class FakeSoundFactory extends SoundFactory {

    @Override
    public Sound create(File file) {
        return createFakeSound(file);
    }
}
