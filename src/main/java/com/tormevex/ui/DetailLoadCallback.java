/*
 * Receives the result of loading a video for the detail screen and hands the video to
 * ActivityDetail.loadVideoDetail.
 */
package com.tormevex.ui;

import com.tormevex.data.DownloadCenter;
import com.tormevex.data.DownloadList;
import com.tormevex.data.Video;
import com.tormevex.data.VideoCallback;
import com.tormevex.log.UMengStats;

/*package*/ class DetailLoadCallback implements VideoCallback{
	
	final ActivityDetail activity;
	
	/*package*/ DetailLoadCallback(ActivityDetail activity){
		this.activity = activity;
	}

	@Override
	public void onFailed() {
		activity.dismissProgressDialog();
		// On failure the progress dialog is closed and the elapsed load time is reported as a
		// failed load.
		UMengStats.onVideoDetailLoadFailedTime(activity, activity.video, (int) activity.getLoadTime());
	}

	@Override
	public void onVideoReady(Video v) {
		DownloadList list = DownloadCenter.getInstance().getDownloadingList();
		// If the downloading list holds an equal video, its chosen site, and for shows its chosen
		// year, are copied onto the new video so the detail keeps the download's selection.
		if(list.contains(v)){
			Video video = list.get(list.indexOf(v));
			if(v.isShow()){
				v.setTargetYear(video.getTargetYear());
			}
			v.setTargetSite(video.getTargetSite());
		}
		ActivityDetail.loadVideoDetail(activity, v);
	}

}
