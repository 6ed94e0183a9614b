/*
 * Handles the reply to a video's episode-list request. It always frees the video's load task and
 * resets its load state to 0 first. Then what 0 parses the response text through the callback,
 * what 1 reports failure, and any other code is ignored.
 */
package com.tormevex.data;

import android.os.Message;

import com.tormevex.log.Logger;
import com.tormevex.net.MessageListener;

class EpisodesListener implements MessageListener {
    
	final Video video;
	final VideoCallback callback;
	
	EpisodesListener(Video video, VideoCallback callback) {
		this.video = video;
		this.callback = callback;
	}

	@Override
    public void onMessage(Message msg) {
        video.getAsyncTasks().remove(video.loadTask);
        video.setLoadState(0);

        switch (msg.what) {
            case 0:
            	Logger.debug("Video", "episodes fetch ok");
                video.parseEpisodesResponse((String) msg.obj, callback);
                break;
            case 1:
            	Logger.warn("Video", "episodes fetch failed");
                Video.notifyFailure(msg, callback);
                break;
            default:
        }
    }
	
}
