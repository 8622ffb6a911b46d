/*
 * Builds the app's list of local songs from the Android media store and reconciles the current
 * play list with it. scanSongs turns each music row of positive duration into a Song with a genre
 * and an artwork URI, and hands the list to MimiMusicApplication. It then drops local play-list
 * entries whose ids were not found, or installs a default song-sorted list when the play list is
 * or becomes empty. A scanning flag in MimiPreference makes a call return at once while a scan is
 * marked as running.
 */
package io.mimi.music.models.datasource;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import io.mimi.music.MimiMusicApplication;
import io.mimi.music.R;
import io.mimi.music.models.entities.Category;
import io.mimi.music.models.entities.Song;
import io.mimi.music.utils.CloudUtils;
import io.mimi.music.utils.SoundUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SongListDS {
    private static SongListDS sInstance;
    private MimiMusicApplication mApp;
    /**
     * Fallback genre label for songs with no genre row, read once from a string resource when the
     * instance is built.
     */
    private String defaultGenres;

    /**
     * Reads the application context immediately, so MimiMusicApplication.getInstance() must
     * already return the running application when the first getInstance call happens.
     */
    private SongListDS() {
        this.mApp = MimiMusicApplication.getInstance();
        defaultGenres = mApp.getApplicationContext().getString(R.string.label_unknown);
    }

    public static SongListDS getInstance() {
        if (sInstance == null) {
            sInstance = new SongListDS();
        }
        return sInstance;
    }

    /**
     * Rebuilds the song list from the media store. While the stored scanning flag is set, a call
     * returns without doing anything. The flag is set before the query and cleared at the end, also
     * when the scan fails.
     */
    public void scanSongs() {
        // Preferences are initialized with the app context before the flag is read, so this method
        // does not rely on an earlier initialization.
        MimiPreference.getInstance().initialize(mApp.getApplicationContext());
        if (!MimiPreference.getInstance().songsScanning()) {
            MimiPreference.getInstance().setSongsScanning(true);
            try {
                List<Song> songs = new ArrayList<>();
                Uri musicUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                ContentResolver musicResolver = mApp.getApplicationContext().getContentResolver();

                final String SONG_ID = android.provider.MediaStore.Audio.Media._ID;
                final String SONG_TITLE = android.provider.MediaStore.Audio.Media.TITLE;
                final String SONG_ARTIST = android.provider.MediaStore.Audio.Media.ARTIST;
                final String SONG_ARTIST_KEY = android.provider.MediaStore.Audio.Media.ARTIST_KEY;
                final String SONG_ALBUM = android.provider.MediaStore.Audio.Media.ALBUM;
                final String SONG_YEAR = android.provider.MediaStore.Audio.Media.YEAR;
                final String SONG_TRACK_NO = android.provider.MediaStore.Audio.Media.TRACK;
                final String SONG_FILEPATH = android.provider.MediaStore.Audio.Media.DATA;
                final String SONG_DURATION = android.provider.MediaStore.Audio.Media.DURATION;
                final String SONG_ALBUM_ID = android.provider.MediaStore.Audio.Media.ALBUM_ID;
                // Extra projection column: a subquery looks up the genre name through the genre
                // map for this row's audio id and is aliased GENRES_NAME so it can be read back by
                // that name below; it yields null when the song has no genre.
                final String SONG_GENRES_NAME = "(SELECT genres.name FROM audio_genres genres WHERE (genres._id IN (SELECT genre_id FROM audio_genres_map WHERE audio_id= audio." + SONG_ID + " ))) GENRES_NAME";

                final String[] SONG_PROJECTION = { SONG_ID, SONG_TITLE, SONG_ARTIST, SONG_ARTIST_KEY, SONG_ALBUM, SONG_YEAR, SONG_TRACK_NO, SONG_FILEPATH, SONG_DURATION, SONG_ALBUM_ID, SONG_GENRES_NAME };
                // Only rows flagged as music are returned; the null sort order leaves the row
                // order to the provider.
                final String SONG_SELECTION = android.provider.MediaStore.Audio.Media.IS_MUSIC + "=1";

                Cursor musicCursor = musicResolver.query(musicUri, SONG_PROJECTION, SONG_SELECTION, null, null);
                // A null cursor or an empty result skips the loop, and the empty list still
                // replaces the application's songs below.
                if (musicCursor != null && musicCursor.moveToFirst()) {

                    do {
                        int songId = musicCursor.getInt(musicCursor.getColumnIndex(SONG_ID));
                        String songPath = musicCursor.getString(musicCursor.getColumnIndex(SONG_FILEPATH));

                        Song song = new Song(songId, songPath);
                        song.setTitle(musicCursor.getString(musicCursor.getColumnIndex(SONG_TITLE)));
                        song.setArtist(musicCursor.getString(musicCursor.getColumnIndex(SONG_ARTIST)));
                        song.setArtistKey(musicCursor.getString(musicCursor.getColumnIndex(SONG_ARTIST_KEY)));
                        song.setAlbum(musicCursor.getString(musicCursor.getColumnIndex(SONG_ALBUM)));
                        song.setDuration(musicCursor.getInt(musicCursor.getColumnIndex(SONG_DURATION)));
                        song.setAlbumId(musicCursor.getLong(musicCursor.getColumnIndex(SONG_ALBUM_ID)));
                        String genreName = musicCursor.getString(musicCursor.getColumnIndex("GENRES_NAME"));
                        // For example, a track with no genre mapping reads null here and is stored
                        // with the unknown label.
                        genreName = genreName != null ? genreName : defaultGenres;
                        song.setGenre(genreName);

                        // only add if duration > 0
                        int durationMS = musicCursor.getInt(musicCursor.getColumnIndex(SONG_DURATION));
                        // Rows with zero duration are dropped, so the play-list pruning below
                        // treats them as missing.
                        if (durationMS > 0) {
                            if (song.getArtWorkUri() == null) {
                                song.setArtWorkUri(SoundUtils.getArtworkUri(song).toString());
                            }
                            songs.add(song);
                        }
                    }
                    while (musicCursor.moveToNext());
                }
                if (musicCursor != null) {
                    musicCursor.close();
                }
                mApp.setSongs(songs);
                List<Song> playList = mApp.getPlayList();
                if (playList.size() == 0) {
                    mApp.setPlayList(SoundUtils.getSoundsSortBy(Category.SONG));
                } else {
                    // Only the first entry decides: if it is a Spotify song the play list is kept
                    // as it is; otherwise each entry whose id is absent from the scan is removed
                    // through the iterator, which avoids a ConcurrentModificationException.
                    if (!CloudUtils.isSpotifySong(playList.get(0))) {
                        for (Iterator<Song> it = playList.iterator(); it.hasNext(); ) {
                            Song pl_s = it.next();
                            boolean isFounded = false;
                            for (Song s : songs) {
                                // Matching is by id only, with a linear search, so the cost grows
                                // with play-list length times song count.
                                if (pl_s.getId() == s.getId()) {
                                    isFounded = true;
                                    break;
                                }
                            }

                            if (!isFounded) {
                                it.remove();
                            }
                        }
                    }

                    // Pruning can empty the list, for example when all three queued songs were
                    // deleted from the device, and then the default list is used instead.
                    if (playList.size() == 0) {
                        mApp.setPlayList(SoundUtils.getSoundsSortBy(Category.SONG));
                    } else {
                        mApp.setPlayList(playList);
                    }
                }
            } finally {
                // Runs after success or an exception, so a failed scan does not leave the flag set
                // and block every later scan.
                MimiPreference.getInstance().setSongsScanning(false);
            }
        }
    }
}
