/*
 * Fetches, page by page, the updated videos for the user id from FavoriteManager and collects them
 * in one list. onLoadSuccess passes each reply to parseVideoJson, which adds every parsed video. A
 * full page then requests the next page; a short page sorts, logs and reports onListLoaded. The
 * callback gets a single onListLoaded after the last page, or onFailed on empty text or bad JSON.
 */
package com.tormevex.data;

import android.os.Message;

import com.tormevex.app.AppConfig;
import com.tormevex.app.AppManager;
import com.tormevex.follow.FavoriteManager;
import com.tormevex.log.Logger;
import com.tormevex.log.UMengStats;

import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Videos with updates. Every entry is flagged as updated, and the list is kept sorted by
 * AddedTimeDescComparator.
 */
public class UpdateList extends VideoList {
    private static final long serialVersionUID = 684983337519449137L;
    private String TAG = "UpdateList";

    // sort-by-default
    private static final Comparator comparator = new AddedTimeDescComparator();

    public UpdateList() {
        TAG = getTag();
        setTag(TAG);
    }

    public static UpdateList newInstance() {
        UpdateList list = new UpdateList();
        Logger.verbose(list.getTag(), "newInstance()");
        return list;
    }

    /**
     * Synchronized on the list, the same lock addVideo and sort take, so one reply's adds and
     * final sort do not interleave with other synchronized calls.
     */
    private synchronized void parseVideoJson(String jsonString, VideoListCallback callback) {
        boolean fail = false;
        if ((jsonString != null) && !jsonString.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(jsonString);

                if (jsonArray.length() > 0) {
                    try {
                        int i = 0;
                        for (; i < jsonArray.length(); ++i) {
                            // addVideo ignores a null returned by Video.fromJson.
                            addVideo(Video.fromJson(jsonArray.getJSONObject(i)));
                        }
                        // A page shorter than PAGE_SIZE is treated as the last one. If PAGE_SIZE
                        // were 20, a page of 20 would request the next page and a page of 7 would
                        // end the chain. A last page of exactly 20 leads to one more request,
                        // whose empty array takes the else branch below.
                        if (jsonArray.length() < AppConfig.PAGE_SIZE) {
                            Logger.debug(TAG, "update list reach the end ["
                                    + jsonArray.length()
                                    + "/" + size() + "]");
                            sort();
                            dumpAllVideos();
                            if (callback != null) {
                                callback.onListLoaded(this, jsonArray.length());
                            }
                        } else {
                            Logger.debug(TAG, "continue to load update list...["
                                    + jsonArray.length()
                                    + "/" + size() + "]");
                            super.loadNextPage(callback);
                        }
                    } catch (JSONException e) {
                        Logger.warn(TAG,
                                "createUpdateList(): getJSONObject failed: " + e.getMessage());
                        // Videos already added from this page stay in the list when the failure is
                        // reported.
                        fail = true;
                    }
                } else {
                    Logger.debug(TAG, "update list reach the end [" + jsonArray.length() + "/" + size() + "]");
                    sort();
                    dumpAllVideos();
                    if (callback != null) {
                        // Reports 0 because this final page held no items.
                        callback.onListLoaded(this, 0);
                    }
                }
            } catch (JSONException e) {
                Logger.warn(TAG, "createUpdateList(): JSONArray failed: " + e.getMessage());
                fail = true;
            }

            if (fail && (callback != null)) {
                callback.onFailed();
            }
        } else {
            if (callback != null) {
                callback.onFailed();
            }
        }
    }

    @Override
    protected String getQueryString(int pageNo) {
        StringBuilder builder = new StringBuilder();

        // build the list api url
        builder.append(AppConfig.getServerUrl());
        builder.append(AppConfig.URL_UPDATE_LIST);
        builder.append(FavoriteManager.getInstance().getUid());
        // The trailing slash makes buildPageParams begin with "?". For page 0 the url ends in
        // "/?p=1&n=" followed by PAGE_SIZE.
        builder.append("/");
        builder.append(buildPageParams(builder.toString(), pageNo));
        Logger.debug(TAG, "buildGetParams(): url [" + builder + "]");

        return builder.toString();
    }

    @Override
    protected String buildPageParams(String urlPrefix, int pageNo) {
        StringBuilder builder = new StringBuilder();
        builder.append(urlPrefix.endsWith("/") ? "?" : "&");
        builder.append("p=");
        // Pages are counted from 0 internally but sent from 1.
        builder.append(pageNo + 1);
        builder.append("&n=");
        builder.append(AppConfig.PAGE_SIZE);
        return builder.toString();
    }

    @Override
    protected void onLoadSuccess(Message msg, VideoListCallback callback) {
        parseVideoJson((String) msg.obj, callback);
        UMengStats.onListLoadTime(AppManager.getInstance().getContext(), getTag(), size(),
                (int) getElapsedTime());
    }

    public synchronized boolean addVideo(Video video) {

        if (video != null) {
            video.setHasUpdate(true);
            boolean ret = super.add(video);
            // sort again when new video added
            sort();
            return ret;
        }

        return false;
    }

    @Override
    public boolean add(Video e) {
        return addVideo(e);
    }

    @Override
    public String getTag() {
        return "[更新列表]";
    }

    /**
     * Starts the paged fetch from page 0; behaves the same as the inherited loadFirstPage.
     */
    public void load(VideoListCallback callback) {
        super.loadFirstPage(callback);
    }

    @Override
    public synchronized void sort() {
        Collections.sort(this, comparator);
    }

}
