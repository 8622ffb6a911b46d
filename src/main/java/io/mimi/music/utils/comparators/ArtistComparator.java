/*
 * Orders Sound objects by artist, then album, then track number, then title, reaching each later
 * field only on a tie; strings use case-sensitive String.compareTo, so "Zebra" sorts before
 * "apple".
 */
package io.mimi.music.utils.comparators;

import io.mimi.music.models.entities.Sound;

import java.util.Comparator;

public class ArtistComparator implements Comparator<Sound> {
    @Override
    public int compare(Sound obj1, Sound obj2) {
        // Order criteria: artist - album - track - title
        int diff = obj1.artist.compareTo(obj2.artist);
        if (0 == diff) {
            diff = obj1.album.compareTo(obj2.album);
            if (0 == diff) {
                // Integer.compare gives the sign without the overflow that subtracting could
                // cause.
                diff = Integer.compare(obj1.trackNumber, obj2.trackNumber);
                if (0 == diff) {
                    diff = obj1.title.compareTo(obj2.title);
                }
            }
        }
        return diff;
    }
}
