/*
 * A paged variety-show ranking list; subtype codes 300 to 305 choose the label used for logging
 * and the path requested. The constructor turns the code into a tag, and getQueryString turns it
 * into the url: server url, then subtype path, then the inherited page parameters.
 */
package com.tormevex.data;

import com.tormevex.app.AppConfig;
import com.tormevex.log.Logger;

public class RankListVariety extends VideoList {
    private static final long serialVersionUID = -4036094193942941481L;

    private String TAG = "RankListVariety";

    /**
     * 300 is the default subtype; the no-argument constructor delegates with it.
     */
    private int mSubtype = 300;

    public RankListVariety() {
        this(300);
    }

    public RankListVariety(int subtype) {
        mSubtype = subtype;

        TAG = getVarietySubtypeTitle(mSubtype);
        setTag(TAG);
    }

    /**
     * For a code with no case, typeTitle stays null and appears as "null" in the returned label.
     */
    public static String getVarietySubtypeTitle(int type) {
        String typeTitle = null;
        switch (type) {
        case 300:
            typeTitle = "全部";
            break;

        case 301:
            typeTitle = "内地";
            break;

        case 302:
            typeTitle = "港台";
            break;

        case 303:
            typeTitle = "选秀";
            break;

        case 304:
            typeTitle = "情感";
            break;

        case 305:
            typeTitle = "访谈";
            break;

        default:
            break;
        }
        return "[综艺][" + typeTitle + "]";
    }

    @Override
    protected String getQueryString(int pageNo) {
        StringBuilder builder = new StringBuilder();
        // build the list api url
        builder.append(AppConfig.getServerUrl());
        // A code with no case adds nothing here, leaving only the server url ahead of the page
        // parameters.
        switch (mSubtype) {
        case 301: // 内地
            builder.append(AppConfig.URL_VARIETY_MAINLAND);
            break;

        case 302: // 港台
            builder.append(AppConfig.URL_VARIETY_HK_TW);
            break;

        case 303: // 选秀
            builder.append(AppConfig.URL_VARIETY_TALENT_SHOW);
            break;

        case 304: // 情感
            builder.append(AppConfig.URL_VARIETY_EMOTION);
            break;

        case 305: // 访谈
            builder.append(AppConfig.URL_VARIETY_TALK_SHOW);
            break;

        case 300: // 全部
            builder.append(AppConfig.URL_VARIETY_ALL);
            break;

        default:
            break;
        }

        builder.append(buildPageParams(builder.toString(), pageNo));
        Logger.debug(TAG, "buildGetParams(): url [" + builder + "]");

        return builder.toString();
    }

    /**
     * Derives the label from mSubtype on each call, the same way the constructor does.
     */
    @Override
    public String getTag() {
        return getVarietySubtypeTitle(mSubtype);
    }

}
