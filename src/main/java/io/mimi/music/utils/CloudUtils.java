package io.mimi.music.utils;

import io.mimi.music.models.entities.Song;

/**
 * Spotify songs: their path is the Spotify track URI.
 */
public class CloudUtils {
    private static final String SPOTIFY_URI_PREFIX = "spotify:";

    private CloudUtils() {
    }

    public static boolean isSpotifySong(Song song) {
        return song != null && song.getPath() != null && song.getPath().startsWith(SPOTIFY_URI_PREFIX);
    }
}
