/*
 * Handles the button of the WebView-only playback prompt: it turns the prompt's preference off, so
 * later plays of such episodes start at once, then starts the player with the video, episode and
 * mode captured when the prompt was built.
 */
package com.tormevex.ui;

import android.content.DialogInterface;

import com.tormevex.app.AppConfig;
import com.tormevex.data.Episode;
import com.tormevex.data.Video;

class PlayPromptClickListener implements DialogInterface.OnClickListener {
	
	final CommonFragment f;
	final Video video;
	final Episode episode;
	final int playMode;

	PlayPromptClickListener(CommonFragment fragment, Video video, Episode episode, int playMode) {
		this.f = fragment;
		this.video = video;
		this.episode = episode;
		this.playMode = playMode;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppConfig.getPreferences().edit()
				.putBoolean("show_prompt_only_webview_play", false)
				.commit();
		f.launchVideoPlayer(video, episode, playMode);
	}
	
}
