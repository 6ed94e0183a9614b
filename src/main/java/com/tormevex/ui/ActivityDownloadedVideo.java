/*
 * Shows one downloaded video. It looks the video up in DownloadCenter by the videoId extra and
 * shows its title, or an empty one when not found. On first creation only, it adds a
 * DownloadedVideoFragment bound to that id.
 */
package com.tormevex.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.tormevex.R;
import com.tormevex.app.AppManager;
import com.tormevex.data.DownloadCenter;
import com.tormevex.data.Video;
import com.tormevex.log.Logger;

/**
 * One downloaded video: title bar with back, and the DownloadedVideoFragment with its episodes.
 */
public class ActivityDownloadedVideo extends MainActivity {
	private static final String TAG = "ActivityDownloadedVideo";

	DownloadedVideoFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_downloaded_video);

		// The id defaults to 0 when the extra is missing.
		int videoId = getIntent().getIntExtra("videoId", 0);
		Video video = DownloadCenter.findVideoById(videoId);
		Logger.debug(TAG, "onCreate(): [" + videoId + "]");
		((TextView) findViewById(R.id.id_text_downloaded_title)).setText(video != null ? video.mTitle : "");
		findViewById(R.id.id_button_downloaded_back).setOnClickListener(new BackButtonClickListener(this));

		// After recreation the fragment manager restores the earlier fragment, so adding another
		// would duplicate it. In that case the fragment field stays null.
		if (savedInstanceState == null) {
			// The fragment is still added when the video is not found, with an empty title.
			fragment = DownloadedVideoFragment.newInstance(0, video != null ? video.mTitle : "");
			// the id must be set before the fragment creates its view
			fragment.setVideoId(videoId);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.layout_downloaded_video_fragment, fragment).commit();
		}
	}
}
