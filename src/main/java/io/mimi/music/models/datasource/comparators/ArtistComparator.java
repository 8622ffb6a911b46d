/*
 * Orders songs by artist, then by album, so songs sharing both compare as equal. String.compareTo
 * makes this case-sensitive, and a null artist or album throws.
 */
package io.mimi.music.models.datasource.comparators;

import io.mimi.music.models.entities.Song;

import java.util.Comparator;

public class ArtistComparator implements Comparator<Song> {
    @Override
    public int compare(Song o1, Song o2) {
        int comp = o1.getArtist().compareTo(o2.getArtist());
        if (comp == 0) {
            comp = o1.getAlbum().compareTo(o2.getAlbum());
            comp = comp == 0 ? o1.getArtist().compareTo(o2.getArtist()) : comp;
        }
        return comp;
    }
}
