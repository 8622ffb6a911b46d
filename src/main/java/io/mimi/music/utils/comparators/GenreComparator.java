/*
 * Orders Sound objects by genre, then artist, album, track number and title, reaching each later
 * field only when all earlier ones tie. The string fields use case-sensitive String.compareTo, so
 * any two of these fields must be non-null or a NullPointerException follows.
 */
package io.mimi.music.utils.comparators;

import io.mimi.music.models.entities.Sound;

import java.util.Comparator;

public class GenreComparator implements Comparator<Sound> {
    @Override
    public int compare(Sound obj1, Sound obj2) {
        // Order criteria: genre - artist - album - track - title
        int diff = obj1.genre.compareTo(obj2.genre);
        if (0 == diff) {
            diff = obj1.artist.compareTo(obj2.artist);
            if (0 == diff) {
                diff = obj1.album.compareTo(obj2.album);
                if (0 == diff) {
                    diff = Integer.compare(obj1.trackNumber, obj2.trackNumber);
                    if (0 == diff) {
                        diff = obj1.title.compareTo(obj2.title);
                    }
                }
            }
        }
        return diff;
    }
}
