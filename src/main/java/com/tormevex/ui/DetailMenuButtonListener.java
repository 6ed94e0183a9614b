/*
 * Opens the detail screen's play menu for the video given at construction, anchored at the clicked
 * view, through ActivityDetail.showPlayMenu.
 */
package com.tormevex.ui;

import android.view.View;

import com.tormevex.data.Video;

/*package*/ class DetailMenuButtonListener implements View.OnClickListener{

	final ActivityDetail activity;
	final Video video;
	
	/*package*/ DetailMenuButtonListener(ActivityDetail activity, Video video){
		this.activity = activity;
		this.video = video;
	}

	@Override
	public void onClick(View v) {
		ActivityDetail.showPlayMenu(activity, video, v);
	}

}
