/*
 * Tests the song, album, artist and genre data sources against FakeMediaStore and the
 * MimiMusicApplication singleton's lists. setUp reinstalls the store with three songs before each
 * test. The scan tests check which songs enter the library and what becomes of the play list,
 * including a store whose query throws; the grouping tests set songs directly and check that each
 * source returns one song per group, in a given order.
 */
package io.mimi.music.models.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import io.mimi.music.FakeMediaStore;
import io.mimi.music.MimiMusicApplication;
import io.mimi.music.models.entities.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataSourcesTest {
    private MimiMusicApplication mApp;

    @Before
    public void setUp() throws Exception {
        mApp = MimiMusicApplication.getInstance();
        FakeMediaStore.install();
        // Blue has album id 10, which the artwork check below depends on.
        FakeMediaStore.addSong(1, "/music/b.mp3", "Blue", "Zed", "Winter", 10, 200000, "Rock");
        // Amber has no genre; the scan is expected to name it "Unknown".
        FakeMediaStore.addSong(2, "/music/a.mp3", "Amber", "Abe", "Autumn", 11, 180000, null);
        // Zero duration: the scan is expected to leave this song out, so the library holds two of
        // the three.
        FakeMediaStore.addSong(3, "/music/empty.mp3", "Empty", "Abe", "Autumn", 11, 0, "Pop");
    }

    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    @Test
    public void scanSongsReadsTheMediaStoreAndFillsAnEmptyPlaylist() {
        SongListDS.getInstance().scanSongs();

        List<Song> songs = mApp.getSongs();
        // The library keeps store order, Blue then Amber, with Empty dropped.
        assertEquals(Arrays.asList("Blue", "Amber"), titles(songs));
        assertEquals("Unknown", songs.get(1).getGenre());
        // Artwork comes from Blue's album id 10.
        assertEquals("content://media/external/audio/albumart/10", songs.get(0).getArtWorkUri());
        // The empty play list is filled with the library, but in the order Amber then Blue.
        assertEquals(Arrays.asList("Amber", "Blue"), titles(mApp.getPlayList()));
    }

    @Test
    public void scanSongsTrimsThePlaylistToTheLibraryOrFallsBack() {
        // Song 9 is not in the library and is expected to be dropped while song 1 stays.
        mApp.setPlayList(new ArrayList<>(Arrays.asList(new Song(1, "/music/b.mp3"), new Song(9, "/gone.mp3"))));
        SongListDS.getInstance().scanSongs();
        assertEquals(1, mApp.getPlayList().size());
        assertEquals(1, mApp.getPlayList().get(0).getId());

        // When no play list song is left, the list falls back to the whole library, as in the
        // first scan.
        mApp.setPlayList(new ArrayList<>(Arrays.asList(new Song(9, "/gone.mp3"))));
        SongListDS.getInstance().scanSongs();
        assertEquals(Arrays.asList("Amber", "Blue"), titles(mApp.getPlayList()));

        // A play list of spotify URIs is expected to be left as it was.
        List<Song> spotify = new ArrayList<>(Arrays.asList(new Song(7, "spotify:track:1")));
        mApp.setPlayList(spotify);
        SongListDS.getInstance().scanSongs();
        assertEquals(spotify, mApp.getPlayList());
    }

    @Test
    public void scanSongsDoesNothingWhileAScanIsRunning() {
        // With the scanning flag set the scan returns without reading the store, so the library
        // stays empty.
        MimiPreference.getInstance().setSongsScanning(true);
        SongListDS.getInstance().scanSongs();
        assertTrue(mApp.getSongs().isEmpty());
    }

    @Test
    public void aScanThatFailsLetsTheNextScanRun() {
        // Replaces the provider for the authority with one whose query throws.
        Robolectric.setupContentProvider(RevokedMediaStore.class, MediaStore.AUTHORITY);
        try {
            SongListDS.getInstance().scanSongs();
            // Reached only if scanSongs caught the exception; the test expects it to propagate.
            fail();
        } catch (SecurityException expected) {
        }

        // The songs from setUp are still in the static list, so this scan running and filling the
        // library shows the failed scan did not block it.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        SongListDS.getInstance().scanSongs();
        assertEquals(Arrays.asList("Blue", "Amber"), titles(mApp.getSongs()));
    }

    /** The media store once the user has taken storage access back. */
    public static class RevokedMediaStore extends FakeMediaStore {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            throw new SecurityException("Permission Denial: reading the media store");
        }
    }

    @Test
    public void albumsArtistsAndGenresKeepOneSongEachInOrder() {
        // Set directly, bypassing the store; genres "rock" and "Rock" differ only in case.
        mApp.setSongs(Arrays.asList(
                song(1, "One", "Zed", "zed", "Winter", 10, "rock"),
                song(2, "Two", "Abe", "abe", "Autumn", 11, "Rock"),
                song(3, "Three", "Abe", "abe", "Winter", 10, "Jazz")));

        // Albums 11 and 10 give one song each, the first in list order: Two for Autumn, One for
        // Winter.
        assertEquals(Arrays.asList("Two", "One"), titles(AlbumListDS.getInstance().getAlbums(false)));
        assertEquals(Arrays.asList("Three", "One"), titles(AlbumListDS.getInstance().getSongsPerAlbum(10)));
        // Artist keys group the songs: abe gives Two, zed gives One.
        assertEquals(Arrays.asList("Two", "One"), titles(ArtistListDS.getInstance().getArtists(false)));
        assertEquals(Arrays.asList("Two", "Three"), titles(ArtistListDS.getInstance().getSongsPerArtist("abe", false)));
        // "rock" and "Rock" count as one genre, shown by One; Jazz is shown by Three.
        assertEquals(Arrays.asList("Three", "One"), titles(GenreListDS.getInstance().getGenRes()));
        // "ROCK" matches both cases, so Two and One come back.
        assertEquals(Arrays.asList("Two", "One"), titles(GenreListDS.getInstance().getSongsPerGenre("ROCK")));
    }

    @Test
    public void spotifySongsGroupByNames() {
        // These songs have no artist key and album id 0, so grouping must rest on the artist and
        // album names.
        mApp.setSpSongs(Arrays.asList(
                song(1, "One", "Zed", null, "Winter", 0, null),
                song(2, "Two", "Zed", null, "Winter", 0, null),
                song(3, "Three", "Abe", null, "Autumn", 0, null)));

        // Winter is shared by One and Two and is shown by One; Autumn is shown by Three.
        assertEquals(Arrays.asList("Three", "One"), titles(AlbumListDS.getInstance().getAlbums(true)));
        // The String overload looks an album up by name.
        assertEquals(Arrays.asList("One", "Two"), titles(AlbumListDS.getInstance().getSongsPerAlbum("Winter")));
        assertEquals(Arrays.asList("Three", "One"), titles(ArtistListDS.getInstance().getArtists(true)));
    }

    private static Song song(int id, String title, String artist, String artistKey, String album, long albumId,
                             String genre) {
        // The path comes from the id, e.g. id 3 gives "/music/3.mp3".
        Song song = new Song(id, "/music/" + id + ".mp3");
        song.setTitle(title);
        song.setArtist(artist);
        song.setArtistKey(artistKey);
        song.setAlbum(album);
        song.setAlbumId(albumId);
        song.setGenre(genre);
        return song;
    }
}
