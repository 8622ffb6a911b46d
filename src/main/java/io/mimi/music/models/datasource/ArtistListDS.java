/*
 * Derives artist lists from the application's song lists through a lazily created singleton with
 * no caching, so each call scans all songs again. An artist is represented by the first Song seen
 * for it. Spotify songs are keyed by artist name and local songs by artist key, and results are
 * sorted with ArtistComparator.
 */
package io.mimi.music.models.datasource;

import io.mimi.music.MimiMusicApplication;
import io.mimi.music.models.datasource.comparators.ArtistComparator;
import io.mimi.music.models.entities.Song;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ArtistListDS {

    private static ArtistListDS sInstance;

    public static ArtistListDS getInstance() {
        if (sInstance == null) {
            sInstance = new ArtistListDS();
        }
        return sInstance;
    }

    private ArtistListDS() {
    }

    /**
     * In Spotify mode songs are grouped by artist name, otherwise by artist key. The first song of
     * each group is kept and later duplicates are skipped.
     */
    public List<Song> getArtists(boolean spotify) {
        List<Song> artists = new ArrayList<>();
        List<Song> allSongs;
        if (spotify) {
            allSongs = MimiMusicApplication.getInstance().getSpSongs();
        } else {
            allSongs = MimiMusicApplication.getInstance().getSongs();
        }
        for (Song song : allSongs) {
            boolean exists = false;
            for (Song artist : artists) {
                if (spotify) {
                    if (artist.getArtist().equals(song.getArtist())) {
                        exists = true;
                    }
                } else {
                    if (artist.getArtistKey().equals(song.getArtistKey())) {
                        exists = true;
                    }
                }
            }
            if (!exists) {
                artists.add(song);
            }
        }
        Collections.sort(artists, new ArtistComparator());
        return artists;
    }

    /**
     * In Spotify mode the artistKey argument is compared against the artist name, not the key.
     * Objects.equals lets a null argument match songs whose value is also null.
     */
    public List<Song> getSongsPerArtist(String artistKey, boolean spotify) {
        ArrayList<Song> artistSongs = new ArrayList<>();
        List<Song> allSongs;
        if (spotify) {
            allSongs = MimiMusicApplication.getInstance().getSpSongs();
        } else {
            allSongs = MimiMusicApplication.getInstance().getSongs();
        }
        for (Song song : allSongs) {
            if (spotify) {
                if (Objects.equals(song.getArtist(), artistKey)) {
                    artistSongs.add(song);
                }
            } else {
                if (Objects.equals(song.getArtistKey(), artistKey)) {
                    artistSongs.add(song);
                }
            }
        }
        Collections.sort(artistSongs, new ArtistComparator());
        return artistSongs;
    }
}
