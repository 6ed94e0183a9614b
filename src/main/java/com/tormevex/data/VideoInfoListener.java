/*
 * Handles the reply to a video-info request. It always removes the video's load task and resets
 * its load state to 0. Then what 0 parses the JSON string into the video through the callback,
 * what 1 reports failure, and other codes are ignored.
 */
package com.tormevex.data;

import android.os.Message;

import com.tormevex.log.Logger;
import com.tormevex.net.MessageListener;

class VideoInfoListener implements MessageListener {
    
	final Video video;
	final VideoCallback callback;
	
	VideoInfoListener(Video video, VideoCallback callback) {
		this.video = video;
		this.callback = callback;
	}

	@Override
    public void onMessage(Message msg) {
        video.getAsyncTasks().remove(video.loadTask);
        video.setLoadState(0);

        switch (msg.what) {
            case 0:
            	Logger.debug("Video", "video info fetch ok");
                video.parseFromJsonString((String)msg.obj, callback);
                break;
            case 1:
            	Logger.warn("Video", "video info fetch failed");
                Video.notifyFailure(msg, callback);
                break;
            default:
        }
    }
}
