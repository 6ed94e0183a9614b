/*
 * Plays one episode of the video held by AppManager: it fetches the episode's play info behind a
 * cancelable progress dialog, then gives the first clip's path to SHQVideoView and seeks to
 * currentPosition. Previous and next go through playOther, which clears position and duration,
 * selects state 201 and loads again; with no episode in that direction the activity finishes.
 * State 7, which MainActivity.onDestroy selects, turns a fetch result that arrives late into a
 * no-op.
 */
package com.tormevex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.tormevex.R;
import com.tormevex.app.AppManager;
import com.tormevex.data.Episode;
import com.tormevex.data.Video;
import com.tormevex.log.Logger;
import com.tormevex.ui.component.StateMachine;
import com.tormevex.ui.component.MediaControllerView;
import com.tormevex.ui.component.SHQVideoView;
import com.tormevex.ui.component.TitleBarView;

/**
 * The second, simpler player: plays the first clip of each episode of the current video (set in
 * AppManager, as for ActivityVideoPlayer), with previous and next episode on the controller.
 */
public class ActivitySimpleVideoPlayer extends MainActivity {
	private static final String TAG = "ActivitySimpleVideoPlayer";

	SHQVideoView videoView;
	MediaControllerView mediaController;
	TitleBarView titleBar;
	Video video;
	Episode currentEpisode;
	int currentPosition = 0;
	int duration = 0;
	int retryCount = 0;
	boolean checkpointReported = false;
	long prepareStartTime;

	/**
	 * Bound to the main looper; onDestroy removes all its callbacks and messages so nothing queued
	 * runs after the activity is gone.
	 */
	final Handler handler = new PlayerHandler(this, Looper.getMainLooper());
	final View.OnClickListener prevListener = new SimplePlayerPrevClickListener(this);
	final View.OnClickListener nextListener = new SimplePlayerNextClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this window is in front, for the whole time it plays.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_video_player);

		video = AppManager.getInstance().getCurrentVideo();
		// Finishing here returns before any view is bound, so videoView stays null; onPause and
		// onDestroy check for that.
		if (video == null || video.getCurrentEpisode() == null) {
			finish();
			return;
		}
		videoView = (SHQVideoView) findViewById(R.id.id_player_video_view);
		videoView.setOnPreparedListener(new PreparedListener(this));
		videoView.setOnCompletionListener(new CompletionListener(this));
		videoView.setOnErrorListener(new ErrorListener(this));
		mediaController = new MediaControllerView(this);
		videoView.setMediaController(mediaController);
		titleBar = new TitleBarView(this);
		titleBar.setBackButtonListener(new FinishOnClickListener(this));
		videoView.setTitlebar(titleBar);

		// Must run after the views are wired, because a loaded episode goes on to restartPlayback,
		// which uses videoView.
		loadEpisode(video.getCurrentEpisode());
	}

	/**
	 * Replaces the base class's PageStates table with the four states this player uses; 7 must
	 * stay, since MainActivity.onDestroy selects it and onEpisodeLoaded tests for it.
	 */
	@Override
	protected StateMachine createStateMachine() {
		StateMachine mapper = new StateMachine(TAG);
		mapper.addItem(7, "STATE_ON_DESTROY");
		mapper.addItem(201, "STATE_LOADING_NEXT_PREV");
		mapper.addItem(102, "STATE_READY");
		mapper.addItem(103, "STATE_FAILED");
		return mapper;
	}

	private void loadEpisode(Episode episode) {
		currentEpisode = episode;
		// showProgressDialog first dismisses any dialog still open, so at most one dialog is on
		// screen at a time.
		showProgressDialog(getString(R.string.abc_finding_play_source_title),
				getString(R.string.abc_finding_play_source), true, new FetchCancelListener(this));
		episode.fetchPlayInfo(-1, new EpisodeLoadCallback(this));
	}

	final void onEpisodeLoaded(Episode episode) {
		// A fetch that returns after onDestroy has selected state 7 is dropped, so it shows no
		// toast and touches neither the dialog nor the stopped view.
		if (getStateMachine().getSelectedId() == 7) {
			return;
		}
		dismissProgressDialog();
		// A null episode or one with no clips counts as a failed fetch: state 103, a toast, then
		// the activity closes.
		if (episode == null || episode.getClipCount() == 0) {
			setState(103);
			Toast.makeText(this, getString(R.string.error_fetch_play_url_failed), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Each newly loaded episode starts with a fresh retry count.
		retryCount = 0;
		restartPlayback();
	}

	/**
	 * Opens the episode's first clip again, going on from the last polled position.
	 */
	final void restartPlayback() {
		Logger.debug(TAG, "play episode " + currentEpisode.mEpisode + " from " + currentPosition);
		prepareStartTime = System.currentTimeMillis();
		checkpointReported = false;
		showProgressDialog(getString(R.string.abc_caching_video_title),
				getString(R.string.abc_caching_video), true, new SimpleCacheCancelListener(this));
		videoView.setVideoPath(currentEpisode.getClipPath(0));
		// After playOther, currentPosition is 0, so the new episode plays from the start.
		videoView.seekTo(currentPosition);
	}

	final void playNext() {
		playOther(video.nextEpisode());
	}

	final void playPrevious() {
		playOther(video.previousEpisode());
	}

	private void playOther(Episode episode) {
		if (episode == null) {
			finish();
			return;
		}
		setState(201);
		// Clearing duration keeps isCheckpointReached false until the new episode's duration is
		// known.
		currentPosition = 0;
		duration = 0;
		loadEpisode(episode);
	}

	final void handleUnknownError() {
		Toast.makeText(this, getString(R.string.error_play_video_failed), Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * The checkpoint is half of the episode watched.
	 */
	final boolean isCheckpointReached() {
		// With duration 600000 ms the checkpoint is reached from position 300000; while duration
		// is 0 it is never reached.
		return duration > 0 && currentPosition * 2 >= duration;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView != null) {
			videoView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		dismissProgressDialog();
		if (videoView != null) {
			videoView.stopPlayback();
		}
	}
}
