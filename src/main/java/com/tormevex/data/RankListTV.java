/*
 * A paged TV-series ranking list; a subtype code from 200 to 207 picks its label and its request
 * path. The constructor derives the tag from the subtype. getQueryString joins the server url, the
 * path for that subtype and the inherited page parameters.
 */
package com.tormevex.data;

import com.tormevex.app.AppConfig;
import com.tormevex.log.Logger;

public class RankListTV extends VideoList {
    private static final long serialVersionUID = -5325300124751271757L;

    private String TAG = "RankListTV";

    /**
     * 200 is the default code, which the no-argument constructor passes on.
     */
    private int mSubtype = 200;

    public RankListTV() {
        this(200);
    }

    public RankListTV(int subtype) {
        mSubtype = subtype;
        TAG = getTvSubtypeTitle(mSubtype);
        setTag(TAG);
    }

    /**
     * Static, so the constructor can call it before anything else is set up. A code outside
     * 200..207 leaves typeTitle null, which concatenation renders as the text "null" in the label.
     */
    public static String getTvSubtypeTitle(int type) {
        String typeTitle = null;
        switch (type) {
        case 200:
            typeTitle = "全部";
            break;

        case 201:
            typeTitle = "美剧";
            break;

        case 202:
            typeTitle = "英剧";
            break;

        case 203:
            typeTitle = "韩剧";
            break;

        case 204:
            typeTitle = "偶像";
            break;

        case 205:
            typeTitle = "言情";
            break;

        case 206:
            typeTitle = "古装";
            break;

        case 207:
            typeTitle = "家庭伦理";
            break;

        default:
            break;
        }
        return "[电视剧][" + typeTitle + "]";
    }

    @Override
    protected String getQueryString(int pageNo) {
        StringBuilder builder = new StringBuilder();
        // build the list api url
        builder.append(AppConfig.getServerUrl());
        // Cases are listed with 200 last, but order does not matter for a switch. A code with no
        // case adds no path, so the page parameters go straight after the server url.
        switch (mSubtype) {
        case 201: // 美剧
            builder.append(AppConfig.URL_TV_US);
            break;

        case 202: // 英剧
            builder.append(AppConfig.URL_TV_UK);
            break;

        case 203: // 韩剧
            builder.append(AppConfig.URL_TV_KOREAN);
            break;

        case 204: // 偶像
            builder.append(AppConfig.URL_TV_IDOL);
            break;

        case 205: // 言情
            builder.append(AppConfig.URL_TV_ROMANCE);
            break;

        case 206: // 古装
            builder.append(AppConfig.URL_TV_COSTUME);
            break;

        case 207: // 家庭伦理
            builder.append(AppConfig.URL_TV_FAMILY);
            break;

        case 200: // 全部
            builder.append(AppConfig.URL_TV_ALL);
            break;

        default:
            break;
        }

        builder.append(buildPageParams(builder.toString(), pageNo));
        Logger.debug(TAG, "buildGetParams(): url [" + builder.toString() + "]");

        return builder.toString();
    }

    /**
     * Built from mSubtype each time, so it matches the label the constructor passed to setTag.
     */
    @Override
    public String getTag() {
        return getTvSubtypeTitle(mSubtype);
    }

}
