/*
 * Builds a Sound from a file's embedded tags through Android's MediaMetadataRetriever. Each tag
 * passes through extractMetadataInternal, which swaps empty or blank-only values for a default.
 * The title falls back to the file name, and other text fields fall back to "Unknown". The track
 * number comes from the CD track tag, else the number-of-tracks tag. The retriever is released on
 * both the failure path and the success path.
 */
package io.mimi.music.utils.sound;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import io.mimi.music.models.entities.Sound;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

class DefaultSoundFactory extends SoundFactory {

    private static final String TAG = DefaultSoundFactory.class.getSimpleName();
    /**
     * Matches values made only of blank characters, which are then treated as absent.
     */
    private static final Pattern PATTERN_SPACE_ONLY = Pattern.compile("^(\\s| )+$");

    /**
     * Returns def for a null, empty or blank-only tag, so callers never get an empty field.
     */
    private String extractMetadataInternal(
            MediaMetadataRetriever mediaMetadataRetriever,
            int key, String def
    ) {
        String data = mediaMetadataRetriever.extractMetadata(key);
        if (!TextUtils.isEmpty(data) && PATTERN_SPACE_ONLY.matcher(data).matches()) {
            data = null;
        }

        return !TextUtils.isEmpty(data) ? data : def;
    }

    @Override
    public Sound create(File file) {
        Sound sound = new Sound();
        sound.filePath = file.getAbsolutePath();

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            // A file the retriever cannot open yields null, and the retriever is released first.
            mediaMetadataRetriever.setDataSource(sound.filePath);
        } catch (Exception e) {
            release(mediaMetadataRetriever);
            return null;
        }

        sound.title = extractMetadataInternal(
                mediaMetadataRetriever, MediaMetadataRetriever.METADATA_KEY_TITLE,
                getFileNameWithoutExtension(file)
        );

        sound.artist = extractMetadataInternal(
                mediaMetadataRetriever, MediaMetadataRetriever.METADATA_KEY_ARTIST, LABEL_UNKNOWN
        );
        sound.album = extractMetadataInternal(
                mediaMetadataRetriever, MediaMetadataRetriever.METADATA_KEY_ALBUM, LABEL_UNKNOWN
        );
        sound.genre = extractMetadataInternal(
                mediaMetadataRetriever, MediaMetadataRetriever.METADATA_KEY_GENRE, LABEL_UNKNOWN
        );
        // A purely numeric genre such as "17" is a genre code and is turned into a label; a code
        // with no label becomes "Unknown".
        if (TextUtils.isDigitsOnly(sound.genre)) {
            String genre = SoundUtils.getGenreLabel(Integer.parseInt(sound.genre));
            sound.genre = TextUtils.isEmpty(genre) ? LABEL_UNKNOWN : genre;
        }
        sound.cdTrackNumber = extractMetadataInternal(
                mediaMetadataRetriever, MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER, DEFAULT_CD_TRACK_NUMBER
        );
        if (!DEFAULT_CD_TRACK_NUMBER.equals(sound.cdTrackNumber)) {
            // The "n/total" form and a bare "n" set the track, so "3/12" and "3" give 3. A leading
            // slash or a non-numeric part leaves trackNumber at 0.
            if (sound.cdTrackNumber.indexOf("/") != 0) {
                try {
                    sound.trackNumber = Integer.valueOf(sound.cdTrackNumber.split("/")[0]);
                } catch (NumberFormatException e) {
                    e.getMessage();
                }
            }
        }
        // When no track was parsed, takes the number-of-tracks tag instead, defaulting to "0".
        if (0 == sound.trackNumber) {
            sound.trackNumber = Integer.valueOf(
                    extractMetadataInternal(
                            mediaMetadataRetriever, MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS, "0"
                    )
            );
        }

        release(mediaMetadataRetriever);
        return sound;
    }

    /**
     * Any IOException from release is dropped, so create still returns its result.
     */
    private static void release(MediaMetadataRetriever mediaMetadataRetriever) {
        try {
            mediaMetadataRetriever.release();
        } catch (IOException ignored) {
        }
    }
}
