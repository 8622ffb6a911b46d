/*
 * Library groupings; SongListDS uses SONG to pick the sort of the default play list.
 */
package io.mimi.music.models.entities;

public enum Category {
    ARTIST,
    ALBUM,
    SONG,
    GENRE,
    PLAYLIST
}
