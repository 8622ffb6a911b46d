/*
 * Orders songs by album, breaking ties by artist; String.compareTo makes this case-sensitive and
 * throws on a null album or artist.
 */
package io.mimi.music.models.datasource.comparators;

import io.mimi.music.models.entities.Song;

import java.util.Comparator;

public class AlbumComparator implements Comparator<Song> {
    @Override
        public int compare(Song o1, Song o2) {
        int comp = o1.getAlbum().compareTo(o2.getAlbum());
        if (comp == 0) {
            comp = o1.getArtist().compareTo(o2.getArtist());
        }
        return comp;
    }
}
