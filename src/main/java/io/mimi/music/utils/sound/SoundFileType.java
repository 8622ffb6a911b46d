/*
 * Lists the supported audio file kinds, each paired with its lower-case extension, leading dot
 * included.
 */
package io.mimi.music.utils.sound;

public enum SoundFileType {
    MP3(".mp3"),
    M4A(".m4a"),
    WAV(".wav"),
    AIF(".aif"),
    AIFF(".aiff");

    private String extension;

    private SoundFileType(String extension) {
        this.extension = extension;
    }

    public final String getExtension() {
        return this.extension;
    }
}
