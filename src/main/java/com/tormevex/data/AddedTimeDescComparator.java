/*
 * Sorts Video objects newest first: it compares their mAddedTime values as text with the
 * default-locale Collator, with the two arguments swapped.
 */
package com.tormevex.data;

import java.text.Collator;
import java.util.Comparator;

final class AddedTimeDescComparator implements Comparator {
    private final Collator collator = Collator.getInstance();
    public int compareAddedTime(Video object1, Video object2) {
        // compare time in descending order
        return collator.compare(object2.mAddedTime, object1.mAddedTime);
    }

    @Override
    public int compare(Object object1, Object object2) {
        // Both arguments are cast to Video, so any other element type throws ClassCastException.
        return compareAddedTime((Video) object1, (Video) object2);
    }
}
