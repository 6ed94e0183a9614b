package com.tormevex.follow;

import com.tormevex.data.Video;

/**
 * onFailure receives null when the request is refused before sending, because the video was invalid
 * or another request was running.
 */
public interface FollowActionCallback {
    // notify follow/unfollow operation done
    void onSuccess(Video video);
    
    // notify follow/unfollow operation failed or ignored
    void onFailure(Video video);
}
