/*
 * Applies a loaded video detail to the detail screen and reports the load time; on failure it
 * shows the video it was built with and reports the time as failed.
 */
package com.tormevex.ui;

import com.tormevex.data.Video;
import com.tormevex.data.VideoCallback;
import com.tormevex.log.UMengStats;

/*package*/ class DetailVideoCallback implements VideoCallback{
	
	final ActivityDetail activity;
	final Video video;
	
	/*package*/ DetailVideoCallback(ActivityDetail activity, Video video){
		this.activity = activity;
		this.video = video;
	}

	@Override
	public void onFailed() {
		activity.showVideo(video);
		UMengStats.onVideoDetailLoadFailedTime(activity, activity.video, (int) activity.getLoadTime());
	}

	@Override
	public void onVideoReady(Video v) {
		ActivityDetail.applyVideoDetail(activity, v);
		UMengStats.onVideoDetailLoadTime(activity, activity.video, (int) activity.getLoadTime());
	}

}
