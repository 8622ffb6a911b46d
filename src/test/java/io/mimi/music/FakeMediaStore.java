/*
 * Serves a test-filled list of songs as a content provider under the media store authority.
 * install registers the provider and clears both the song list and SongListDS's cached instance,
 * addSong appends rows, and query builds a MatrixCursor from those rows for whatever columns the
 * caller projects. The list is static, so it is shared by every instance of the provider,
 * subclasses included. Writes change nothing: insert returns no URI, and delete and update report
 * zero rows.
 */
package io.mimi.music;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import io.mimi.music.models.datasource.SongListDS;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's media store for tests: songs the test adds, served for the columns a query asks
 * for (the genre subquery as GENRES_NAME); a "_data=?" selection filters by path.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Static, so songs added after setup still reach whichever provider instance Robolectric
     * created; each map is keyed by media store column names.
     */
    private static final List<Map<String, Object>> sSongs = new ArrayList<>();

    /**
     * Also drops SongListDS's instance, which keeps the Application of the test that created it.
     */
    public static void install() throws Exception {
        // Clearing first means songs from an earlier install do not remain in the library.
        sSongs.clear();
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        // Reflection throws NoSuchFieldException if SongListDS has no field of this name; setting
        // it to null makes the next getInstance build a fresh one.
        Field instance = SongListDS.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static void addSong(int id, String path, String title, String artist, String album, long albumId,
                               int durationMs, String genre) {
        Map<String, Object> song = new HashMap<>();
        song.put(MediaStore.Audio.Media._ID, id);
        song.put(MediaStore.Audio.Media.DATA, path);
        song.put(MediaStore.Audio.Media.TITLE, title);
        song.put(MediaStore.Audio.Media.ARTIST, artist);
        // The key is the artist lowercased, e.g. "The Larks" gives "the larks"; a null artist
        // keeps a null key.
        song.put(MediaStore.Audio.Media.ARTIST_KEY, artist == null ? null : artist.toLowerCase());
        song.put(MediaStore.Audio.Media.ALBUM, album);
        song.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        song.put(MediaStore.Audio.Media.DURATION, durationMs);
        // Stored under the alias that query turns genre projections into, not under a media store
        // column.
        song.put("GENRES_NAME", genre);
        sSongs.add(song);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = new String[projection.length];
        for (int i = 0; i < projection.length; i++) {
            // Any projection entry ending in " GENRES_NAME", such as an aliased subquery, becomes
            // the bare alias, so the cursor column and the map key match.
            columns[i] = projection[i].endsWith(" GENRES_NAME") ? "GENRES_NAME" : projection[i];
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> song : sSongs) {
            // Only the first selection argument is used, compared with the song's path; the
            // selection text itself is not read, so args {"/music/a.mp3"} keep just that song.
            if (selectionArgs != null && !selectionArgs[0].equals(song.get(MediaStore.Audio.Media.DATA))) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // A projected column the song has no entry for comes back as null; rows keep
                // insertion order, since sortOrder is not applied.
                row[i] = song.get(columns[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
