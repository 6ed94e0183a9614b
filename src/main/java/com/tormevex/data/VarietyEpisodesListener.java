/*
 * Handles the reply to a variety show's episode request. The video's load task is removed and its
 * load state reset to 0 before the switch. Then what 0 parses the text with the variety-episode
 * parser, what 1 reports failure, and any other code does nothing.
 */
package com.tormevex.data;

import android.os.Message;

import com.tormevex.log.Logger;
import com.tormevex.net.MessageListener;

class VarietyEpisodesListener implements MessageListener {
    
	final Video video;
	final VideoCallback callback;
	
	VarietyEpisodesListener(Video video, VideoCallback callback) {
		this.video = video;
		this.callback = callback;
	}

	@Override
    public void onMessage(Message msg) {
        video.getAsyncTasks().remove(video.loadTask);
        video.setLoadState(0);

        switch (msg.what) {
            case 0:
            	Logger.debug("Video", "variety episodes fetch ok");
                video.parseVarietyEpisodesResponse((String)msg.obj, callback);
                break;
            case 1:
            	Logger.warn("Video", "variety episodes fetch failed");
                Video.notifyFailure(msg, callback);
                break;
            default:
        }
    }

}
