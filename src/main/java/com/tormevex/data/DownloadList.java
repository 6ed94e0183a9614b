/*
 * Builds a download list whose tag is a bracketed label chosen by subtype: 4 gives "[下载中]" and 5
 * gives "[已下载]". The tag is recomputed from the subtype and handed to setTag when the list is
 * constructed.
 */
package com.tormevex.data;

public class DownloadList extends VideoList {
    private static final long serialVersionUID = -8529435294584302298L;
    private String TAG = "DownloadList";
    private int mSubtype = 4;
    
    /**
     * mSubtype's initializer has already set 4 by this point, so the default list gets the
     * subtype-4 tag.
     */
    public DownloadList() {
        TAG = getTag();
        setTag(TAG);
    }
    
    public DownloadList(int subtype) {
        mSubtype = subtype;
        TAG = getSubtypeTag(mSubtype);
        setTag(TAG);
    }
    
    public int getSubtype() {
        return mSubtype;
    }
    
    /**
     * An unknown subtype leaves tag null, which StringBuilder appends as "null".
     */
    public static String getSubtypeTag(int subtype) {
        String tag = null;
        switch (subtype) {
        case 4: {
            tag = "下载中";
        }
        break;
        case 5: {
            tag = "已下载";
        }
        break;
        }
        return new StringBuilder().append("[")
                                  .append(tag).append("]")
                                  .toString();
    }
    
    @Override
    public String getTag() {
        return getSubtypeTag(mSubtype);
    }
}
