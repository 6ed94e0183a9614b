/*
 * Passes a click to ActivityDetail's static download handler, with the activity, the video fixed
 * at construction and the clicked view.
 */
package com.tormevex.ui;

import android.view.View;

import com.tormevex.data.Video;

/*package*/ class DetailDownloadClickListener implements View.OnClickListener{
	
	final ActivityDetail activity;
	final Video video;
	
	/*package*/ DetailDownloadClickListener(ActivityDetail activity, Video video){
		this.activity = activity;
		this.video = video;
	}

	@Override
	public void onClick(View v) {
		ActivityDetail.onDownloadClick(activity, video, v);
	}

}
