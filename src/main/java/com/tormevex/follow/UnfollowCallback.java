/*
 * Turns an unfollow reply into manager calls. Code 0 removes the video and cancels its
 * notification through onUnfollowed, and 1 reports failure. msg.obj is replaced by the requested
 * video before either handler runs.
 */
package com.tormevex.follow;

import android.os.Message;

import com.tormevex.data.Video;
import com.tormevex.log.Logger;
import com.tormevex.net.MessageListener;

/**
 * 取消追剧异步回调
 */
class UnfollowCallback implements MessageListener {
    final FavoriteManager manager; final Video video;
    final FollowActionCallback listener;

    UnfollowCallback(FavoriteManager mngr, Video video, FollowActionCallback listener) {
        manager = mngr;
        this.video = video;
        this.listener = listener;
    }
    
    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
        case 0: {
            Logger.debug(FavoriteManager.LOG_TAG, "video unfollowed ok");
            msg.obj = video;
            manager.onUnfollowed(msg, listener);
        }
        break;
        case 1: {
            msg.obj = video;
            Logger.error(FavoriteManager.LOG_TAG, "video unfollowed failed");
            manager.onOperationFailed(msg, listener);
        }
        break;
        }
        // Idle is restored after the handler, whatever the code, so another request can start.
        manager.stateMachine.select(0);
    }
}
