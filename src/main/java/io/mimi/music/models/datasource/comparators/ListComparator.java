/*
 * Checks whether two lists hold the same elements in any order, treating elements as equal when
 * the given comparator returns zero. Lists of different sizes fail at once; otherwise ArrayList
 * copies of both are sorted with the comparator and compared pair by pair, so the callers' lists
 * are never reordered.
 */
package io.mimi.music.models.datasource.comparators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ListComparator {
    /**
     * Example with natural ordering: [b, a] and [a, b] both sort to [a, b] and give true, while
     * [a, a] and [a, b] give false at the second pair. A null list throws.
     */
    public static <T>boolean equals(final List<T> list1, final List<T> list2, final Comparator<? super T> comparator) {
        if (list1.size() == list2.size()) {
            final List<T> copyList1 = new ArrayList<T>(list1);
            final List<T> copyList2 = new ArrayList<T>(list2);

            Collections.sort(copyList1, comparator);
            Collections.sort(copyList2, comparator);

            Iterator<T> iterator1 = copyList1.iterator();
            Iterator<T> iterator2 = copyList2.iterator();

            T object1;
            T object2;
            while (iterator1.hasNext()) {
                object1 = iterator1.next();
                object2 = iterator2.next();

                if (comparator.compare(object1, object2) != 0) {
                    return false;
                }
            }

            iterator1 = copyList1.iterator();
            iterator2 = copyList2.iterator();
            while (iterator2.hasNext()) {
                object1 = iterator1.next();
                object2 = iterator2.next();

                if (comparator.compare(object1, object2) != 0) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }
}
