/*
 * Orders Integer values ascending by subtraction, so that PptvSource can find the largest segment
 * number with Collections.max.
 */
package com.tormevex.source.youku;

import java.util.Comparator;

class SegmentComparator implements Comparator {

    final PptvSource owner;

    SegmentComparator (final PptvSource owner) {
        this.owner = owner;
    }

    public int compareValues(final Integer a, final Integer b) {
        return a - b;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return this.compareValues((Integer)o1, (Integer)o2);
    }

}
