/*
 * Builds genre lists from local songs only, through a lazily created singleton, matching genres
 * without regard to case and sorting with GenreComparator.
 */
package io.mimi.music.models.datasource;

import io.mimi.music.MimiMusicApplication;
import io.mimi.music.models.datasource.comparators.GenreComparator;
import io.mimi.music.models.entities.Song;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GenreListDS {

    private static GenreListDS sInstance;

    public static GenreListDS getInstance() {
        if (sInstance == null) {
            sInstance = new GenreListDS();
        }
        return sInstance;
    }

    private GenreListDS() {
    }

    /**
     * Genres are compared after toLowerCase, so "Rock" and "rock" form one entry, which keeps the
     * spelling of whichever song came first.
     */
    public List<Song> getGenRes() {
        List<Song> genres = new ArrayList<>();
        for (Song song : MimiMusicApplication.getInstance().getSongs()) {
            boolean exists = false;
            for (Song genre : genres) {
                if (genre.getGenre().toLowerCase().equals(song.getGenre().toLowerCase())) {
                    exists = true;
                }
            }
            if (!exists) {
                genres.add(song);
            }
        }
        Collections.sort(genres, new GenreComparator());
        return genres;
    }

    /**
     * The argument and each song's genre are both lower-cased, so the match ignores case.
     */
    public List<Song> getSongsPerGenre(String genre) {
        ArrayList<Song> genreSongs = new ArrayList<>();
        for (Song song : MimiMusicApplication.getInstance().getSongs()) {
            if (song.getGenre().toLowerCase().equals(genre.toLowerCase())) {
                genreSongs.add(song);
            }
        }
        Collections.sort(genreSongs, new GenreComparator());
        return genreSongs;
    }
}
