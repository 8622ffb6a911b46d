package io.mimi.music.utils.sound;

import android.text.TextUtils;

import io.mimi.music.models.entities.Sound;

import java.io.File;

/**
 * create may return null when a file cannot be turned into a Sound.
 */
public abstract class SoundFactory {

    protected static final String LABEL_UNKNOWN = "Unknown";
    /**
     * Tag value meaning no track info; DefaultSoundFactory skips parsing it.
     */
    protected static final String DEFAULT_CD_TRACK_NUMBER = "0/0";

    public abstract Sound create(File file);

    protected Sound createFakeSound(File file) {
        Sound sound = new Sound();
        sound.filePath = file.getAbsolutePath();
        sound.title = getFileNameWithoutExtension(file);
        sound.artist = LABEL_UNKNOWN;
        sound.album = LABEL_UNKNOWN;
        sound.genre = LABEL_UNKNOWN;
        sound.cdTrackNumber = "1/1";
        sound.trackNumber = 1;
        return sound;
    }

    protected String getFileNameWithoutExtension(File file) {
        String data = file.getName();
        if (TextUtils.isEmpty(data)) {
            data = LABEL_UNKNOWN;
        } else if (data.lastIndexOf(".") > 0) {
            // Drops the extension after the last dot: "01.Intro.mp3" gives "01.Intro". A leading
            // dot is part of the name, so ".mp3" stays as it is.
            data = data.substring(0, data.lastIndexOf("."));
        }

        return data;
    }
}
