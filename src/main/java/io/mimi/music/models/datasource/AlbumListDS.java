/*
 * Derives album lists from the application's song lists through a lazily created singleton that
 * keeps no cache, so every call rescans all songs. An album is represented by the first Song found
 * for it. Lookups go by numeric album id for local songs and by album name for Spotify songs, and
 * results are sorted with AlbumComparator.
 */
package io.mimi.music.models.datasource;

import io.mimi.music.MimiMusicApplication;
import io.mimi.music.models.datasource.comparators.AlbumComparator;
import io.mimi.music.models.entities.Song;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlbumListDS {
    private static AlbumListDS sInstance;

    public static AlbumListDS getInstance() {
        if (sInstance == null) {
            sInstance = new AlbumListDS();
        }
        return sInstance;
    }

    private AlbumListDS() {
    }

    /**
     * Spotify songs are grouped by album name with equals, and local songs by numeric album id.
     * Each song is checked against every album kept so far, and the first song of each album is
     * the one returned.
     */
    public List<Song> getAlbums(boolean spotify) {
        List<Song> albums = new ArrayList<>();
        List<Song> allSongs;
        if (spotify) {
            allSongs = MimiMusicApplication.getInstance().getSpSongs();
        } else {
            allSongs = MimiMusicApplication.getInstance().getSongs();
        }
        for (Song song : allSongs) {
            boolean exists = false;
            for (Song album : albums) {
                if (spotify) {
                    if (album.getAlbum().equals(song.getAlbum())) {
                        exists = true;
                    }
                } else {
                    if (album.getAlbumId() == song.getAlbumId()) {
                        exists = true;
                    }
                }
            }
            if (!exists) {
                albums.add(song);
            }
        }
        Collections.sort(albums, new AlbumComparator());
        return albums;
    }

    /**
     * This searches local songs only, matching on the numeric album id.
     */
    public List<Song> getSongsPerAlbum(long albumId) {
        ArrayList<Song> albumSongs = new ArrayList<>();
        for (Song song : MimiMusicApplication.getInstance().getSongs()) {
            if (song.getAlbumId() == albumId) {
                albumSongs.add(song);
            }
        }
        Collections.sort(albumSongs, new AlbumComparator());
        return albumSongs;
    }

    /**
     * This searches Spotify songs only, with an exact, case-sensitive match on the album name.
     */
    public List<Song> getSongsPerAlbum(String album) {
        ArrayList<Song> albumSongs = new ArrayList<>();
        for (Song song : MimiMusicApplication.getInstance().getSpSongs()) {
            if (song.getAlbum().equals(album)) {
                albumSongs.add(song);
            }
        }
        Collections.sort(albumSongs, new AlbumComparator());
        return albumSongs;
    }
}
