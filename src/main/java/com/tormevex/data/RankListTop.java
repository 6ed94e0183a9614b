/*
 * A paged overall ranking list with three subtypes, 100 to 102. Each subtype selects a label for
 * logging and an AppConfig path for the request url, which the inherited page parameters complete.
 */
package com.tormevex.data;

import com.tormevex.app.AppConfig;
import com.tormevex.log.Logger;

public class RankListTop extends VideoList {

    private static final long serialVersionUID = -2677462097846913580L;
    private String TAG = "RankListTop";
    /**
     * 100 is the default, and SearchList inherits it through the no-argument constructor for its
     * ranking mode.
     */
    private int mSubtype = 100;

    public RankListTop() {
        this(100);
    }

    public RankListTop(int subtype) {
        mSubtype = subtype;
        TAG = getTopSubtypeTitle(mSubtype);
        setTag(TAG);
    }

    /**
     * An unrecognised code yields a label containing the text "null", because typeTitle stays
     * null.
     */
    public static String getTopSubtypeTitle(int type) {
        String typeTitle = null;
        switch (type) {
        case 100:
            typeTitle = "最热";
            break;

        case 101:
            typeTitle = "热追";
            break;

        case 102:
            typeTitle = "热播";
            break;

        default:
            break;
        }
        return "[总排行][" + typeTitle + "]";
    }

    @Override
    protected String getQueryString(int pageNo) {
        StringBuilder builder = new StringBuilder();
        // build the list api url
        builder.append(AppConfig.getServerUrl());

        // Any other code adds no path segment before the page parameters.
        switch (mSubtype) {
        case 101: // 热追
            builder.append(AppConfig.URL_TOP_FOLLOWED);
            break;

        case 102: // 热播
            builder.append(AppConfig.URL_TOP_PLAYING);
            break;

        case 100: // 最热
            builder.append(AppConfig.URL_TOP_HOTTEST);
            break;

        default:
            break;
        }

        builder.append(buildPageParams(builder.toString(), pageNo));
        Logger.debug(TAG, "buildGetParams(): url [" + builder + "]");

        return builder.toString();
    }

    @Override
    public String getTag() {
        return getTopSubtypeTitle(mSubtype);
    }

}
