/*
 * When the play prompt is answered, turns off the webview-only play prompt in preferences and then
 * plays the episode given at construction.
 */
package com.tormevex.ui;

import android.content.DialogInterface;

import com.tormevex.app.AppConfig;
import com.tormevex.data.Episode;

/*package*/ class PlayPromptDialogListener implements DialogInterface.OnClickListener{
	
	final ActivityDetail activity;
	final Episode episode;
	
	/*package*/ PlayPromptDialogListener(ActivityDetail activity, Episode episode){
		this.activity = activity;
		this.episode = episode;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// commit writes synchronously, so the flag is stored before playback begins.
		AppConfig.getPreferences().edit().putBoolean("show_prompt_only_webview_play", false).commit();
		ActivityDetail.playWithEpisode(activity, episode);
	}

}
