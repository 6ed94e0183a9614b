/*
 * Passes the followed-list load result to the caller's listener and stores the loaded list in the
 * manager, or null on failure. It then returns the manager to idle.
 */
package com.tormevex.follow;

import com.tormevex.data.FollowedList;
import com.tormevex.data.VideoListCallback;
import com.tormevex.data.VideoList;

/**
 * 查询追剧列表异步回调
 */
class FetchFollowedCallback implements VideoListCallback {
    final FavoriteManager manager; final VideoListCallback listener;
    
    FetchFollowedCallback(FavoriteManager mngr, VideoListCallback l) {
        manager = mngr;
        listener = l;
    }
    
    @Override
    public void onFailed() {
        manager.setFollowedList(null);
        if (listener != null) {
            listener.onFailed();
        }
        // The reset comes after the listener runs, so a fetch started from inside the listener is
        // still rejected as busy.
        manager.stateMachine.select(0);
    }
    @Override
    public void onListLoaded(VideoList list, int count) {
        manager.setFollowedList((FollowedList)list);
        if (listener != null) {
            listener.onListLoaded(list, count);
        }
        manager.stateMachine.select(0);
    }
}
