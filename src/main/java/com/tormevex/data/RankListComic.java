/*
 * A paged comic ranking list whose subtype code, 400 to 406, chooses both its log tag and its
 * request path. The constructor stores the subtype before it computes the tag. getQueryString
 * appends the matching AppConfig path to the server url, then adds the inherited page parameters.
 */
package com.tormevex.data;

import com.tormevex.app.AppConfig;
import com.tormevex.log.Logger;

public class RankListComic extends VideoList {
    private static final long serialVersionUID = 2994259501006650808L;
    private String TAG = "RankListComic";

    /**
     * 400 is the default; the no-argument constructor passes it explicitly through this(400).
     */
    private int mSubtype = 400;

    public RankListComic() {
        this(400);
    }

    public RankListComic(int subtype) {
        mSubtype = subtype;
        TAG = getComicSubtypeTitle(mSubtype);
        setTag(TAG);
    }

    /**
     * Maps a subtype to a bracketed label. An unknown code leaves typeTitle null, and string
     * concatenation prints it as "null" inside the second bracket.
     */
    public static String getComicSubtypeTitle(int type) {
        String typeTitle = null;
        switch (type) {
        case 400:
            typeTitle = "全部";
            break;

        case 401:
            typeTitle = "日本";
            break;

        case 402:
            typeTitle = "国产";
            break;

        case 403:
            typeTitle = "欧美";
            break;

        case 404:
            typeTitle = "亲子";
            break;

        case 405:
            typeTitle = "萝莉";
            break;

        case 406:
            typeTitle = "耽美";
            break;

        default:
            break;
        }
        return "[动漫][" + typeTitle + "]";
    }

    @Override
    protected String getQueryString(int pageNo) {
        StringBuilder builder = new StringBuilder();
        // build the list api url
        builder.append(AppConfig.getServerUrl());
        // An unknown subtype appends no path, so the page parameters follow the bare server url.
        switch (mSubtype) {

        case 401: // 日本
            builder.append(AppConfig.URL_COMIC_JAPAN);
            break;

        case 402: // 国产
            builder.append(AppConfig.URL_COMIC_DOMESTIC);
            break;

        case 403: // 欧美
            builder.append(AppConfig.URL_COMIC_WESTERN);
            break;

        case 404: // 亲子
            builder.append(AppConfig.URL_COMIC_FAMILY);
            break;

        case 405: // 萝莉
            builder.append(AppConfig.URL_COMIC_LOLI);
            break;

        case 406: // 耽美
            builder.append(AppConfig.URL_COMIC_DANMEI);
            break;

        case 400: // 全部
            builder.append(AppConfig.URL_COMIC_ALL);
            break;

        default:
            break;
        }

        builder.append(buildPageParams(builder.toString(), pageNo));
        Logger.debug(TAG, "buildGetParams(): url [" + builder + "]");

        return builder.toString();
    }

    /**
     * Recomputed from mSubtype on every call instead of being read from TAG.
     */
    @Override
    public String getTag() {
        return getComicSubtypeTitle(mSubtype);
    }

}
