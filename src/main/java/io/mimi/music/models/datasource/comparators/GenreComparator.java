/*
 * Orders songs by genre, then artist, then album, then title, each step consulted only on a tie in
 * the one before. Case-sensitive String.compareTo puts "Rock" before "rock", and null fields
 * throw.
 */
package io.mimi.music.models.datasource.comparators;

import io.mimi.music.models.entities.Song;

import java.util.Comparator;

public class GenreComparator implements Comparator<Song> {
    @Override
    public int compare(Song o1, Song o2) {
        int comp = o1.getGenre().compareTo(o2.getGenre());
        if (comp == 0) {
            comp = o1.getArtist().compareTo(o2.getArtist());
            if (comp == 0) {
                comp = o1.getAlbum().compareTo(o2.getAlbum());
                comp = comp == 0 ? o1.getTitle().compareTo(o2.getTitle()) : comp;
            }
        }
        return comp;
    }
}
