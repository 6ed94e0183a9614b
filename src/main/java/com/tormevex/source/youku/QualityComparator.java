/*
 * Orders MediaProfiles by their format's position in LinkEntry.FORMATS, then by their quality's
 * position in LinkEntry.QUALITY_NAMES.
 */
package com.tormevex.source.youku;

import com.tormevex.videosource.MediaProfile;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

class QualityComparator implements Comparator {
    final GenericSource owner;

    QualityComparator(GenericSource source) {
        owner = source;
    }

    public int compareStreams(MediaProfile lhs, MediaProfile rhs) {
        List formats = Arrays.asList(LinkEntry.FORMATS);
        List qualities = Arrays.asList(LinkEntry.QUALITY_NAMES);
        // An unknown value has index -1 and sorts first. For example, mp4 against flv gives 0 - 1
        // = -1, so mp4 comes before flv.
        int diffFormat = formats.indexOf(lhs.getFormat()) - formats.indexOf(rhs.getFormat());
        return diffFormat == 0 ?
                qualities.indexOf(lhs.getQuality()) - qualities.indexOf(rhs.getQuality()) :
                diffFormat;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareStreams((MediaProfile) lhs, (MediaProfile) rhs);
    }
}
