/*
 * Orders Sound objects by title alone, case-sensitively, so equal titles compare as 0 whatever
 * their other fields.
 */
package io.mimi.music.utils.comparators;

import io.mimi.music.models.entities.Sound;

import java.util.Comparator;

public class SongComparator implements Comparator<Sound> {
    @Override
    public int compare(Sound obj1, Sound obj2) {
        // Order criteria: title
        int diff = obj1.title.compareTo(obj2.title);
        return diff;
    }
}
