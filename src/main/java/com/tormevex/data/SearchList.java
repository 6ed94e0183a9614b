/*
 * A list that either runs a text search or, when loaded normally, shows the hottest ranking it
 * inherits from RankListTop. mSearchMode decides both which url getQueryString builds and how
 * onLoadSuccess parses the reply. search() turns the mode on and stores the text; loadFirstPage
 * turns it off. Search replies are an array of id/attrs maps read into Video objects, and ranking
 * replies go to the inherited handler.
 */
package com.tormevex.data;

import android.net.Uri;
import android.os.Message;

import com.tormevex.app.AppConfig;
import com.tormevex.app.AppManager;
import com.tormevex.log.Logger;
import com.tormevex.log.UMengStats;
import com.tormevex.net.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchList extends RankListTop {
    private static final long serialVersionUID = -703529725481334641L;

    private String TAG = "SearchList";

    private String mText = "";

    /**
     * Starts true. A load before search or loadFirstPage builds its url from the empty mText,
     * which buildSearchParams turns into the ranking url.
     */
    private boolean mSearchMode = true;

    /**
     * RankListTop() runs first with subtype 100 and sets its ranking tag. This body replaces that
     * tag with the search label from the overridden getTag.
     */
    public SearchList() {
        TAG = getTag();
        setTag(TAG);
    }

    /**
     * Results come from a parsed array of maps with "id" and "attrs"; a missing attrs or an id of
     * the wrong type lands in the generic catch and ends with onFailed.
     */
    @SuppressWarnings("unchecked")
    private void parseSearchResults(String str, VideoListCallback listener) {
        try {
            JSONArray jsonArray = new JSONArray(str);

            ArrayList dict = JsonParser.parseArray(jsonArray);

            Logger.verbose(TAG, "response: " + dict);

            for (HashMap<String, Object> map : (ArrayList<HashMap<String, Object>>) dict) {
                // A missing id also throws here, when null is unboxed, and ends in onFailed
                // through the generic catch.
                int searchedId = (Integer) map.get("id");
                HashMap<String, Object> attrs = (HashMap<String, Object>) map.get("attrs");
                Video video = new Video();
                video.mBaiduId = searchedId;
                video.mTitle = (String) attrs.get("title");
                video.mCoverImgvUrl = (String) attrs.get("cover_imgv_url");
                video.mCoverImghUrl = (String) attrs.get("cover_imgh_url");
                video.mIntro = (String) attrs.get("intro");
                video.mUpdateInfo = (String) attrs.get("updateinfo");
                // String.valueOf accepts either a number or text for the date. A missing date
                // becomes the text "null" instead of a null field.
                video.mDate = String.valueOf(attrs.get("date"));
                video.mArea = (String) attrs.get("area");
                video.mLabels = (String) attrs.get("labels");
                video.mDirectors = (String) attrs.get("directors");
                video.mActors = (String) attrs.get("actors");
                video.mType = (String) attrs.get("type");
                add(video);
            }

            if (listener != null) {
                // Reports how many entries this reply held, not the list's total size.
                listener.onListLoaded(this, dict.size());
            }
        } catch (JSONException e) {
            Logger.warn(TAG, "createSearchList(): Json failed: " + e.getMessage());
            if (listener != null) {
                listener.onFailed();
            }
        } catch (Exception e) {
            Logger.warn(TAG, "createSearchList(): failed: " + e.getMessage());
            if (listener != null) {
                listener.onFailed();
            }
        }

    }

    /**
     * The text is appended URL-encoded. Null or empty text falls back to the
     * ranking url.
     */
    protected String buildSearchParams(String text, int pageNo) {
        StringBuilder builder = new StringBuilder();

        if (text != null && !text.isEmpty()) {
            builder.append(AppConfig.getServerUrl());
            builder.append(AppConfig.URL_SEARCH);
            builder.append(Uri.encode(text));
            builder.append(buildPageParams(builder.toString(), pageNo));
        } else {
            builder.append(super.getQueryString(pageNo));
        }
        Logger.debug(TAG, "buildGetParams(): url [" + builder + "]");

        return builder.toString();
    }

    @Override
    protected String getQueryString(int pageNo) {
        // Only the search mode reaches buildSearchParams; otherwise the url is the hottest ranking
        // page.
        return mSearchMode ? buildSearchParams(mText, pageNo) : super.getQueryString(pageNo);
    }

    @Override
    protected void onLoadSuccess(Message msg, VideoListCallback callback) {

        if (mSearchMode) {
            parseSearchResults((String) msg.obj, callback);
            UMengStats.onListLoadTime(AppManager.getInstance().getContext(), getTag(), size(),
                    (int) getElapsedTime());

        } else {
            super.onLoadSuccess(msg, callback);
        }

    }

    @Override
    public void loadFirstPage(VideoListCallback callback) {
        // With search mode off, the inherited load fetches the hottest ranking and parses it with
        // the inherited handler.
        mSearchMode = false;
        super.loadFirstPage(callback);
    }

    /**
     * Starts a search request for the text.
     */
    public void search(String text, VideoListCallback listener) {
        mSearchMode = true;
        mText = text;
        // Calls the superclass load directly, because this class's loadFirstPage would switch
        // search mode back off. Both fields are set first because getQueryString reads them.
        super.loadFirstPage(listener);
    }

    @Override
    public String getTag() {
        return "[搜索结果]";
    }
}
