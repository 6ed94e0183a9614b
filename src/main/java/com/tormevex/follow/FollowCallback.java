/*
 * Turns a follow reply into manager calls: code 0 means success and 1 means failure. It puts the
 * requested video into msg.obj so the handlers receive it, and always returns the manager to idle.
 */
package com.tormevex.follow;

import android.os.Message;

import com.tormevex.data.Video;
import com.tormevex.log.Logger;
import com.tormevex.net.MessageListener;

/**
 * 追剧异步回调
 */
class FollowCallback implements MessageListener {
    final FavoriteManager manager; final Video video;
    final FollowActionCallback listener;

    FollowCallback(FavoriteManager mngr, Video video, FollowActionCallback listener) {
        manager = mngr;
        this.video = video;
        this.listener = listener;
    }
    
    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
        case 0: {
            Logger.debug(FavoriteManager.LOG_TAG, "video followed ok");
            msg.obj = video;
            manager.onFollowed(msg, listener);
        }
        break;
        case 1: {
            Logger.error(FavoriteManager.LOG_TAG, "video followed failed");
            msg.obj = video;
            manager.onOperationFailed(msg, listener);
        }
        break;
        }
        // Runs for any code, so an unknown code frees the manager but tells the listener nothing.
        manager.stateMachine.select(0);
    }
}
