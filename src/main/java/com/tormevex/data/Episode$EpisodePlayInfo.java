package com.tormevex.data;

import com.tormevex.videosource.MediaProfile;
import com.tormevex.videosource.VideoSource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * source, playInfo and clipUrls are transient, so after deserialization only the clip count and
 * sizes remain. The lazy getters replace the null lists.
 */
public class Episode$EpisodePlayInfo implements Serializable {
    private static final long serialVersionUID = 5859743521145994681L;
    transient VideoSource source;
    transient MediaProfile playInfo;
    private transient List clipUrls;
    private List mClipSizeList;
    int mClipCount = 0;
    public int getClipCount() {
        return mClipCount;
    }
    /**
     * Values of 0 or less are ignored, so once a count is set it never drops back to 0.
     */
    public void setClipCount(int clipCount) {
        if (clipCount > 0) {
            mClipCount = clipCount;
        }
    }
    public void setClipSizes(List clipSizes) {
        mClipSizeList = clipSizes;
    }
    public List getClipSizes() {
        if (null == mClipSizeList) {
            mClipSizeList = new ArrayList();
        }
        return mClipSizeList;
    }
    public void setClipUrls(List urls) {
        clipUrls = urls;
    }
    public List getClipUrls() {
        if (null == clipUrls) {
            clipUrls = new ArrayList();
        }
        return clipUrls;
    }
    /**
     * Sums the stored sizes, for example 100 and 250 give 350. Every element must be a Long.
     */
    public long getTotalSize() {
        long totalSize = 0;
        if (!getClipSizes().isEmpty()) {
            for (Object o : mClipSizeList) {
                Long v = (Long)o;
                totalSize += v.longValue();
            }
        }
        return totalSize;
    }
    /**
     * Empties both lists but keeps the clip count, source and play info.
     */
    public void clear() {
        if (null != mClipSizeList) {
            mClipSizeList.clear();
        }
        if (null != clipUrls) {
            clipUrls.clear();
        }
    }
}
