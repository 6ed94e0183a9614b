package com.tormevex.data;

import android.os.Message;
import android.text.TextUtils;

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
 * The user's followed videos. The list pages through the server until a short page comes back,
 * then reports once.
 */
public class FollowedList extends VideoList {
    private static final long serialVersionUID = -1224139928736958459L;
    private String TAG = "FollowedList";
    /**
     * Static and shared by every instance for sort.
     */
    private static final Comparator comparator = new AddedTimeDescComparator();

    /**
     * getTag() is overridden, so the tag is always the fixed label and never "FollowedList".
     */
    public FollowedList() {
        TAG = getTag();
        setTag(TAG);
    }

    public static FollowedList newInstance() {
        FollowedList list = new FollowedList();
        Logger.verbose(list.getTag(), "newInstance()");
        return list;
    }

    /**
     * The callback gets onListLoaded only when the last page arrives; each full page starts the
     * next page load instead. Bad JSON or an empty string ends with onFailed.
     */
    private void parseVideoJson(String jsonString, VideoListCallback callback) {
        boolean fail = false;
        if (!TextUtils.isEmpty(jsonString) ) {
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                if (jsonArray.length() > 0) {
                    try {
                        int i = 0;
                        for (; i < jsonArray.length(); ++i) {
                            Video video = new Video();
                            // parse the meta of json object
                            if (video.parseFromJson(jsonArray.getJSONObject(i))) {
                                addVideo(video);
                            }
                        }

                        // check if the list has been reached the end
                        if (jsonArray.length() < AppConfig.PAGE_SIZE) {

                            Logger.debug(TAG, "followed list reach the end [" + jsonArray.length() + "/" + size() + "]");
                            dumpAllVideos();
                            if (callback != null) {
                                callback.onListLoaded(this, jsonArray.length());
                            }
                        } else {
                            Logger.debug(TAG, "continue to load followed list...["
                                    + jsonArray.length()
                                    + "/" + size() + "]");
                            super.loadNextPage(callback);
                        }
                    } catch (JSONException e) {
                        Logger.warn(TAG,
                                "createVideoList(): getJSONObject failed: " + e.getMessage());
                        fail = true;
                    }
                } else {
                    Logger.debug(TAG, "followed list reach the end [" + jsonArray.length() + "/" + size() + "]");
                    dumpAllVideos();
                    if (callback != null) {
                        callback.onListLoaded(this, 0);
                    }
                }
            } catch (JSONException e) {
                Logger.warn(TAG, "createVideoList(): JSONArray failed: " + e.getMessage());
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
        builder.append(AppConfig.URL_FOLLOWED_LIST);
        builder.append(FavoriteManager.getInstance().getUid());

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
        builder.append(pageNo + 1);
        builder.append("&n=");
        builder.append(AppConfig.PAGE_SIZE);

        if (AppManager.getInstance().checkFirstRun()) {
            builder.append("&firstLaunch=true");
        }
        return builder.toString();
    }

    @Override
    protected void onLoadSuccess(Message msg, VideoListCallback callback) {
        parseVideoJson((String) msg.obj, callback);
        UMengStats.onListLoadTime(AppManager.getInstance().getContext(), getTag(), size(),
                (int) getElapsedTime());
    }

    /**
     * Removing the entries before inserting them at index 0 keeps each video only once.
     */
    public synchronized void prependAll(VideoList list) {
        if (list != null && !list.isEmpty()) {
            // remove the updated video from list
            removeAll(list);
            // add updated videos to the top of list
            addAll(0, list);
        }
    }

    @Override
    public void loadFirstPage(VideoListCallback callback) {
        super.loadFirstPage(callback);
    }

    /**
     * Any earlier copy is removed first so the entry is not duplicated; remove() also unfollows
     * it and clears its update flag, so the flag is read before and the video followed after.
     */
    public synchronized boolean addVideo(Video video) {

        if (video != null) {
            // check if the followed video already has an update
            boolean hasUpdate = AppConfig.hasUpdate(video.mBaiduId);

            if (contains(video)) {
                remove(video);
            }

            video.follow();
            video.setHasUpdate(hasUpdate);

            // super.add skips this class's add override and so avoids recursion.
            return super.add(video);
        }

        return false;
    }

    /**
     * A non-Video object throws ClassCastException.
     */
    @Override
    public boolean add(Video e) {
        return addVideo(e);
    }

    @Override
    public String getTag() {
        return "[我追的剧]";
    }

    /**
     * After sorting, videos with an update are moved to the top and keep their sorted order.
     */
    @Override
    public synchronized void sort() {
        Collections.sort(this, comparator);
        // put the updated video to top of the list
        VideoList updateList = new VideoList();
        for (Video video : this) {
            if (video.hasUpdate()) {
                updateList.add(video);
            }
        }

        if (!updateList.isEmpty()) {
            // add the updated videos to top of the list
            prependAll(updateList);
        }
    }

    /**
     * Unfollows the object and clears its update flag even if it is not in the list.
     */
    @Override
    public boolean remove(Object e) {
        ((Video) e).unfollow();
        ((Video) e).setHasUpdate(false);
        return super.remove(e);
    }
}
