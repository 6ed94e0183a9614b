/*
 * Sends follow and unfollow requests for videos to the server and keeps a local copy of the
 * followed list. One shared state machine lets only one request run at a time: follow, unfollow
 * and fetchFollowedList mark it busy, and FetchFollowedCallback, FollowCallback and
 * UnfollowCallback return it to idle when the reply arrives. Replies are routed to onFollowed,
 * onUnfollowed or onOperationFailed. These update the cached list and tell the caller's listener,
 * and the two success handlers also notify AppManager of the change.
 */
package com.tormevex.follow;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.tormevex.app.AppConfig;
import com.tormevex.app.AppManager;
import com.tormevex.data.FollowedList;
import com.tormevex.data.VideoListCallback;
import com.tormevex.data.Video;
import com.tormevex.log.Logger;
import com.tormevex.net.QueryStringBuilder;
import com.tormevex.net.TalkTask;
import com.tormevex.ui.component.StateMachine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FavoriteManager {
    static final String LOG_TAG = "UsrManager";
    
    // state 0: idle, state 1: a request is under processing
    StateMachine stateMachine;
    private static final int[] STATES = {0,1};
    private static final String[] STATE_NAMES = 
        { "STATE_IDLE", "STATE_PROCESSING" };
    /**
     * Cache of followed videos: a fetch replaces it, a failed fetch sets it to null, and
     * getFollowedList recreates it empty. currentTask keeps the last follow or unfollow task
     * started.
     */
    private FollowedList followedList; private transient AsyncTask currentTask;
    
    private static FavoriteManager instance;
    /**
     * Creates the shared instance lazily; the class lock ensures that concurrent first calls
     * create only one instance.
     */
    public static FavoriteManager getInstance() {
        if (instance == null) {
            synchronized (FavoriteManager.class) {
                if ( instance == null ) {
                    instance = new FavoriteManager();
                }
            }
        }
        return instance;
    }
    public FavoriteManager() {
        initStateMachine();
    }
    
    /**
     * Runs on a successful follow reply. The contains check goes through getFollowedList, which
     * makes sure followedList is non-null before addVideo runs. A video that is already listed
     * keeps its old added time.
     */
    void onFollowed(Message msg, FollowActionCallback listener) {
        Video video           = (Video)msg.obj;
        if (!getFollowedList().contains(video)) {
            // alloc added time 
            video.mAddedTime  = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(System.currentTimeMillis()));
            // add to local cache
            followedList.addVideo(video);
        }
        if (listener != null) {
            listener.onSuccess(video);
        }
        AppManager.getInstance().notifyFollowedListChanged();
    }
    
    /**
     * Cancels the system notification posted under the video's mBaiduId, in addition to removing
     * the video from the cache.
     */
    void onUnfollowed(Message msg, FollowActionCallback listener) {
        Video video          = (Video)msg.obj;
        getFollowedList().remove(video);
        
        // remove notific icon
        NotificationManager notMgr = 
            (NotificationManager) AppManager.getInstance().getContext().
            getSystemService(Context.NOTIFICATION_SERVICE);
        notMgr.cancel(video.mBaiduId); 
        
        if (listener != null) {
            listener.onSuccess(video);
        }
        AppManager.getInstance().notifyFollowedListChanged();
    }
    
    /**
     * A failure leaves the cached list as it is and does not notify AppManager.
     */
    final void onOperationFailed(Message msg, FollowActionCallback listener) {
        Video video = (Video) msg.obj;
        if (listener != null) {
            listener.onFailure(video);
        }
    }
    
    private void initStateMachine() {
        if (stateMachine == null) {
            stateMachine = new StateMachine(LOG_TAG);
            stateMachine.replaceItems(STATES, STATE_NAMES);
            stateMachine.select(0);
        }
    }
    /**
     * Fetch first page of followed video list
     */
    public FollowedList fetchFollowedList(VideoListCallback listener) {
        // Stays null when a request is already running. In that case the listener only gets
        // onFailed().
        FollowedList list = null;
        // Busy is set before loading starts, so later calls are rejected until
        // FetchFollowedCallback returns the state to idle.
        if (stateMachine.getSelectedId() == 0) {
            Logger.debug(LOG_TAG, "fetchFollowedList()");
            stateMachine.select(1);
            // A fresh list is built for the fetch; the cache is replaced only when
            // FetchFollowedCallback reports the result.
            list = FollowedList.newInstance();
            list.loadFirstPage(new FetchFollowedCallback(this, listener));
        } else {
            Logger.warn(LOG_TAG, "ignore [获取收藏] request: previous request is still under processing...");
            if (listener != null) {
                listener.onFailed();
            }
        }
        return list;
    }
    public void setFollowedList(FollowedList list) {
        followedList = list;
    }
    public void follow(Video video, FollowActionCallback listener) {
        // An mBaiduId of 0 is treated as no video, and the request is refused before the state
        // machine is touched.
        if (null == video || 0 == video.mBaiduId) {
            Logger.warn(LOG_TAG, "error: invalid video object");
            if (listener != null) {
                listener.onFailure(null);
            }
            return;
        }
        
        if (stateMachine.getSelectedId() == 0) {
            Logger.debug(LOG_TAG, "follow video: [" + video.mTitle + "][" + 
                        video.mBaiduId + "][isFollowed():" + video.isFollowed() + "]");
            // Stays busy until FollowCallback.onMessage runs, which resets the state whatever the
            // reply code.
            stateMachine.select(1);
            currentTask = new TalkTask(1, new FollowCallback(this, video, listener)).
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 
                        buildPostParams(0, video));
        } else {
            Logger.warn(LOG_TAG, "ignore [追剧] request: previous request is still under processing...");
            // A busy rejection reports onFailure(null), the same as invalid input, so the listener
            // cannot tell the two apart.
            if (listener != null) {
                listener.onFailure(null);
            }
        }
    }
    // opType 0: follow, 1: unfollow
    protected String[] buildPostParams(int opType, Video video) {
        final StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(AppConfig.getServerUrl());
        if (opType == 0)
            pathBuilder.append(AppConfig.FOLLOW_PATH);
        else if (opType == 1)
            pathBuilder.append(AppConfig.UNFOLLOW_PATH);
        
        final NameValuePair p1 = new BasicNameValuePair("uid", getUid());
        final NameValuePair p2 = new BasicNameValuePair("type", video.mType);
        final NameValuePair p3 = new BasicNameValuePair("ids", String.valueOf(video.mBaiduId));
        
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(p1); params.add(p2); params.add(p3);
        
        String value = QueryStringBuilder.buildQuery(params, new StringBuilder());
        Logger.debug(LOG_TAG, "buildPostParams(): url [" + pathBuilder + "] params [" + value + "]");
        return new String[] {pathBuilder.toString(), value};
    }
    /**
     * The uid is AppManager.getImei() converted to text; the "" + form yields "null" for a null
     * reference.
     */
    public String getUid() {
        AppManager.getInstance();
        return "" + AppManager.getImei();
    }
    public void unfollow(Video video, FollowActionCallback listener) {
        // Same guard and busy check as follow, with UnfollowCallback resetting the state.
        if (null == video || 0 == video.mBaiduId) {
            Logger.warn(LOG_TAG, "error: invalid video object");
            if (listener != null) {
                listener.onFailure(null);
            }
            return;
        }
        
        if (stateMachine.getSelectedId() == 0) {
            Logger.debug(LOG_TAG, "unfollow video: [" + video.mTitle + "][" + 
                        video.mBaiduId + "][isFollowed(): " + video.isFollowed() + "]");
            stateMachine.select(1);
            currentTask = new TalkTask(1, new UnfollowCallback(this, video, listener)).
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        buildPostParams(1, video));
        } else {
            Logger.warn(LOG_TAG, "ignore [取消追剧] request: previous request is still under processing...");
            if (listener != null) {
                listener.onFailure(null);
            }
        }
    }
    
    /**
     * Lazily creates an empty list, so callers never receive null.
     */
    public FollowedList getFollowedList() {
        if (null == followedList) {
            followedList = FollowedList.newInstance();
        }
        return followedList;
    }
}
