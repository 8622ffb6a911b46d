/*
 * Helpers over the songs of the media store: playback times as text, album art URIs, the media
 * store id behind a file path, and the scanned songs in a chosen order. The sorted lists copy the
 * songs held by MimiMusicApplication and pick a comparator from the category, with title order
 * ignoring case for any other category.
 */
package io.mimi.music.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import io.mimi.music.MimiMusicApplication;
import io.mimi.music.models.datasource.comparators.AlbumComparator;
import io.mimi.music.models.datasource.comparators.ArtistComparator;
import io.mimi.music.models.datasource.comparators.GenreComparator;
import io.mimi.music.models.entities.Category;
import io.mimi.music.models.entities.Song;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SoundUtils {
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    private SoundUtils() {
    }

    /**
     * Milliseconds as m:ss, for example 185000 gives 3:05.
     */
    public static String formatTime(int milliseconds) {
        // Integer division drops the leftover milliseconds, so 185999 also gives 3:05.
        int seconds = milliseconds / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static Uri getArtworkUri(Song song) {
        return ContentUris.withAppendedId(ALBUM_ART_URI, song.getAlbumId());
    }

    /**
     * The media store id of the song at that file, or -1 when the library does not hold it.
     */
    public static int getSoundId(Context context, File file) {
        int id = -1;
        // The DATA column must equal the absolute path exactly; any other spelling of the same
        // file finds no row and leaves -1.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?",
                new String[]{file.getAbsolutePath()}, null);
        if (cursor != null) {
            // Only the first matching row is read; a null cursor or no row keeps -1.
            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }
            cursor.close();
        }
        return id;
    }

    /**
     * A sorted copy of the scanned songs, so sorting never reorders the library itself.
     */
    public static List<Song> getSoundsSortBy(Category category) {
        List<Song> songs = new ArrayList<>(MimiMusicApplication.getInstance().getSongs());
        Collections.sort(songs, getComparator(category));
        return songs;
    }

    private static Comparator<Song> getComparator(Category category) {
        // ARTIST, ALBUM and GENRE have their own comparators; every other category, such as the
        // title one, falls to the default.
        switch (category) {
            case ARTIST:
                return new ArtistComparator();
            case ALBUM:
                return new AlbumComparator();
            case GENRE:
                return new GenreComparator();
            default:
                return new Comparator<Song>() {
                    @Override
                    public int compare(Song o1, Song o2) {
                        // Titles must be non-null here, since compareToIgnoreCase on a null title
                        // throws NullPointerException during the sort.
                        return o1.getTitle().compareToIgnoreCase(o2.getTitle());
                    }
                };
        }
    }
}
