/*
 * Plays the current video from AppManager episode by episode, and clip by clip within each
 * episode. onCreate restores the saved clip and then either starts a play-URL fetch through
 * HttpGetProxy (playMethod 1) or asks the episode for its play info. When the info arrives,
 * onEpisodeLoaded calls onPlayInfoReady, which builds the SHQVideoView once and calls playClip.
 * Running past the last clip moves to the next episode. Load or play failures fall back to
 * WebPlayerView, or to opening the page outside the app. Clip, position and episode are saved in
 * AppConfig and restored on resume. The state ids are 7 (destroyed), 102 (ready), 103 (failed) and
 * 201 (loading next or previous).
 */
package com.tormevex.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.Toast;
import android.widget.VideoView;

import com.tormevex.R;
import com.tormevex.app.AppConfig;
import com.tormevex.app.AppManager;
import com.tormevex.cache.HttpGetProxy;
import com.tormevex.cache.PlayUrlRequest;
import com.tormevex.data.Episode;
import com.tormevex.data.Video;
import com.tormevex.log.Logger;
import com.tormevex.log.UMengStats;
import com.tormevex.ui.component.StateMachine;
import com.tormevex.ui.component.MediaControllerView;
import com.tormevex.ui.component.SHQVideoView;
import com.tormevex.ui.component.TitleBarView;
import com.tormevex.ui.component.WebPlayerView;

public class ActivityVideoPlayer extends MainActivity {
	private static final String TAG = "ActivityVideoPlayer";
	
	/**
	 * Created lazily by initPlayerView; stays null until the first play info is ready, and the
	 * lifecycle methods null-check it.
	 */
	SHQVideoView videoView;
	Video video;
	/**
	 * A value of 1 turns on the special mode, in which episode navigation uses the next or
	 * previous available episode.
	 */
	private int playMode = 0;
	/**
	 * A value of 1 makes onCreate start a play-URL fetch instead of loading the episode play info.
	 */
	private int playMethod;
	/**
	 * Index of the clip being played in the current episode; playClip resets it to 0 when it is
	 * out of range.
	 */
	int clipIndex = 0;
	/**
	 * Read by getRemainingTime to decide whether playback is near the end of the last clip.
	 */
	int clipPosition = 0, clipDuration = 0;

	/**
	 * startPlay posts an empty message after this delay when it is given an empty URL.
	 */
	private final long emptyUrlDelayMillis = 3000;

	private PlayUrlRequest playUrlRequest;
	HttpGetProxy playUrlFetcher;
	/**
	 * Set by startPlayUrlFetch to the current time in milliseconds, as a string, and passed to the
	 * proxy.
	 */
	String fetchSessionId = null;

	private final View.OnClickListener titleLeftListener = new VideoPlayerPrevEpisodeClickListener(this);

	private final View.OnClickListener titleRightListener = new VideoPlayerNextEpisodeClickListener(this);

	final View.OnClickListener controllerPrevListener = new VideoPlayerPrevClipClickListener(this);

	final View.OnClickListener controllerNextListener = new VideoPlayerNextClipClickListener(this);

	TitleBarView titleBar;
	MediaControllerView mediaController;

	VideoView videoViewFallback = null;
	View fallbackView = null;

	private final WebViewClient webViewClient = new VideoPlayerWebViewClient(this);
	private final WebChromeClient webChromeClient = new VideoPlayerChromeClient(this);

	WebPlayerView webPlayer;

	/**
	 * True while an episode play-info request is outstanding; cleared in onEpisodeLoaded and
	 * resetEpisodeState.
	 */
	private volatile boolean episodeLoading = false;
	private final MediaPlayer.OnPreparedListener preparedListener = new VideoPlayerPreparedListener(this);

	private final MediaPlayer.OnCompletionListener completionListener = new VideoPlayerCompletionListener(this);

	private final MediaPlayer.OnErrorListener errorListener = new VideoPlayerErrorListener(this);

	boolean clipSwitching = false;
	int retryCount = 0;
	long cachingStartTime;
	/**
	 * Constructed with the main looper; startPlay posts message 0 to it.
	 */
	final Handler handler = new VideoPlayerHandler(this, Looper.getMainLooper());

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(TAG, "onCreate()");

		// Keeps the screen on for as long as the player window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The hardware-acceleration window flag is only set from API 14 onward.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		AppManager.getInstance().addActivity(this);

		setContentView(R.layout.activity_video_player);

		webPlayer = new WebPlayerView(this);
		// init instance state
		if (savedInstanceState != null) {
			// Restores the web player after the activity is recreated, for example after a process
			// restart.
			webPlayer.restoreState(savedInstanceState);
		}

		video = AppManager.getInstance().getCurrentVideo();
		Intent intent = getIntent();
		playMode = intent.getIntExtra("playMode", 0);
		playMethod = intent.getIntExtra("playMethod", 0);

		// With no current video there is nothing to play, so the activity closes without touching
		// any other state.
		if (video == null) {
			finish();
		} else {
			// Saves the restored episode as the last played one; titleBar is still null here, so
			// no title is set.
			setCurrentEpisode(video.mType, video.getCurrentEpisode());

			clipIndex = AppConfig.getLastClip(video.mBaiduId, video.mType, video.getTargetSite(),
					video.getCurrentEpisode()
			);
			// This position is only logged here; onResume reads it from AppConfig again and seeks
			// to it.
			long lastPosition = AppConfig.getLastPosition(video.mBaiduId,
					video.mType, video.getTargetSite(), video.getCurrentEpisode());
			Logger.error(TAG,
					"onCreate(): last clip [" + clipIndex + "], last position [" + lastPosition + "]"
			);
			if (playMethod == 1) {
				startPlayUrlFetch();
			} else {
				loadEpisodePlayInfo();
			}
		}
	}
	/**
	 * The first check resets the index to 0 when it is negative or above clipCount. An index equal
	 * to clipCount falls through to the next-episode branch. With 3 clips: -1 plays clip 0, 2
	 * plays clip 2, 3 moves to the next episode, and 4 plays clip 0.
	 */
	private void playClip(int clipIdx) {
		int clipCount = video.getCurrentEpisode().getClipCount();

		if (clipIdx < 0 || clipIdx > clipCount) {
			clipIdx = 0;
			clipIndex = 0;
		}

		if (clipIdx >= 0 && clipIdx < clipCount) {
			Logger.debug(TAG, "caching clip: " + "clip [" + clipIdx + "]");
			// Records when caching started and shows a cancelable caching dialog before the path
			// is set.
			cachingStartTime = System.currentTimeMillis();
			showProgressDialog(getString(R.string.abc_caching_video_title),
					getString(R.string.abc_caching_video), true, new VideoCacheCancelListener(this)
			);

			String videoPath = video.getCurrentEpisode().getClipPath(clipIdx);
			videoView.setVideoPath(videoPath);
		} else if (clipIdx == clipCount) { // past the last clip of this episode
			Logger.debug(TAG, "no next clip: " + "clip [" + clipIdx + "]"
					+ ", trying to play next episode...");
			playNextEpisode();
		}
	}
	/**
	 * Increments the index before calling playClip, so stepping past the last clip triggers
	 * playNextEpisode.
	 */
	final void playNextClip() {
		Logger.debug(TAG, "playNextClip()");
		clipIndex++;
		playClip(clipIndex);
	}

	/**
	 * From clip 0 this gives -1, which playClip resets to 0, so clip 0 is played again.
	 */
	final void playPrevClip() {
		Logger.debug(TAG, "playPrevClip()");
		clipIndex--;
		playClip(clipIndex);
	}

	/**
	 * True only on the last clip and when the remaining time is below AppConfig.nearEndSeconds in
	 * milliseconds. For example, a duration of 600000 and a position of 590000 leave 10000 ms,
	 * which counts as near the end when nearEndSeconds is above 10.
	 */
	final boolean isNearEndOfClip() {
	    return isLastClip(clipIndex) && getRemainingTime() < (AppConfig.nearEndSeconds * 1000);
	}

	private long getRemainingTime() {
		return clipDuration - clipPosition;
	}

	/**
	 * Marks the state failed, dismisses the dialog, shows a toast, then hands the current episode
	 * to playEpisode as a web or external fallback.
	 */
	final void onPlayFailed() {
		setState(103);
		dismissProgressDialog();

		Toast.makeText(this, getString(R.string.error_play_video_failed), Toast.LENGTH_SHORT)
				.show();
		playEpisode(video.getCurrentEpisode());
	}

	/**
	 * Resets the load timer that onEpisodeLoaded reads, then shows a cancelable dialog while the
	 * play source is looked up.
	 */
	final void loadEpisodePlayInfo() {
		Logger.debug(TAG, "loading episode play info...");
		resetLoadTimer();
		showProgressDialog(getString(R.string.abc_finding_play_source_title),
				getString(R.string.abc_finding_play_source), true, new VideoFetchCancelListener(this)
		);

		episodeLoading = true;
		// web-only sites go straight to the web page unless the episode can be played natively
		if (!AppConfig.isWebViewOnlySite(video.getCurrentEpisode().mSite) || video.getCurrentEpisode().isDownloaded()) {
			video.getCurrentEpisode().fetchPlayInfo(-1, new VideoPlayerEpisodeListener(this));
		} else {
			playOnWebPage(false);
		}
	}

	/**
	 * Called when the play-info request finishes; a null episode means the request failed.
	 */
	final void onEpisodeLoaded(Episode currentEpisode) {
		episodeLoading = false;

		// State 7 means onDestroy has already run, so nothing further is done with this result.
		if (getStateMachine().getSelectedId() == 7) {
			Logger.warn(TAG, "ActivityVideoPlayer has been destroyed, cancel further actions");
			return;
		}

		// Load time is reported in whole seconds; integer division turns 2500 ms into 2.
		UMengStats.onVideoLoadTime(ActivityVideoPlayer.this, video,
				(int)(getLoadTime() / 1000l)
		);

		if (currentEpisode != null) {
			onPlayInfoReady();
		} else {
			playOnWebPage(true);
		}
	}

	/**
	 * isError is false only on the web-only-site path from loadEpisodePlayInfo; then nothing is
	 * reported and only a warning is logged.
	 */
	private void playOnWebPage(boolean isError) {
		setState(103);
		dismissProgressDialog();

		if (isError) {
			Logger.error(TAG, "failed to get episode play info");
			UMengStats.onVideoUrlFailed(ActivityVideoPlayer.this, video, "failed to fetch video url");
			Toast.makeText(this, getString(R.string.error_fetch_play_url_failed), Toast.LENGTH_SHORT)
				.show();
		} else {
			Logger.warn(TAG, "open video on webpage");
		}
		playEpisode(video.getCurrentEpisode());
	}

	private void onPlayInfoReady() {
		Logger.debug(TAG, "get episode play info ok");
		dismissProgressDialog();

	    // The player view and its controller are built only once; later episodes reuse them.
	    if (videoView == null) {
            initPlayerView();
		}

	    playClip(clipIndex);
	}

	/**
	 * Switches the episode, resets clip state and reloads play info. When no further episode
	 * exists, the activity finishes.
	 */
	final void playNextEpisode() {
		Episode episode = null;
		if (isSpecialPlayMode()) {
			episode = video.nextAvailableEpisode();
		} else {
			episode = video.nextEpisode();
		}
		if (episode != null) {
			UMengStats.onVideoPlay(ActivityVideoPlayer.this, video);
			setCurrentEpisode(video.mType, episode);
			// A new episode always starts at its first clip, with clip switching cleared.
			clipIndex = 0;
			clipSwitching = false;

			loadEpisodePlayInfo();
		} else { // reach last episode
			Logger.debug(TAG, "reach last episode, finish player activity");
			finish();
		}
	}

	/**
	 * Mirrors playNextEpisode, but moves backward and finishes at the first episode.
	 */
	final void playPrevEpisode() {
		Episode episode = null;
		if (isSpecialPlayMode()) {
			episode = video.previousAvailableEpisode();
		} else {
			episode = video.previousEpisode();
		}
		if (episode != null) {
			UMengStats.onVideoPlay(ActivityVideoPlayer.this, video);
			setCurrentEpisode(video.mType, episode);
			clipIndex = 0;
			clipSwitching = false;

			loadEpisodePlayInfo();
		} else { // reach first episode
			Logger.debug(TAG, "reach first episode, finish player activity");
			finish();
		}
	}

	/**
	 * Synchronized; cancels the current episode's pending tasks and clears the loading flag. It
	 * does nothing when there is no video or episode.
	 */
	final synchronized void resetEpisodeState() {
		if (video != null) {
			Episode episode = video.getCurrentEpisode();
			if (episode != null) {
				episode.cancelTasks();
				episodeLoading = false;
			}
		}
	}

	/**
	 * True for the last index or any index beyond it. With 3 clips, indexes 2 and up are last;
	 * with 0 clips, every index from -1 up counts.
	 */
	private boolean isLastClip(int clipIdx) {
		return clipIdx >= video.getCurrentEpisode().getClipCount() - 1;
	}

	private MediaControllerView createMediaController() {
		MediaControllerView mediaController = new MediaControllerView(this);
		mediaController.setPrevNextListeners(controllerNextListener, controllerPrevListener);

		return mediaController;
	}

	private TitleBarView createTitleBar() {
		TitleBarView actionBar = new TitleBarView(this);
		actionBar.setButtonListeners(titleRightListener, titleLeftListener);
		actionBar.setTitle(video.getCurrentEpisode().getTitle(video.mType));

		actionBar.setBackButtonListener(new BackClickListener(this));
		return actionBar;
	}

	/**
	 * Registers the state ids that this player and its listeners compare against.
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

	@Override
	public void onBackPressed() {
		// A custom view shown by the web player, such as full-screen web video, is closed first
		// and the back press is consumed.
		if (webPlayer != null && webPlayer.isCustomViewShowing()) {
			webPlayer.hideCustomView();
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		UMengStats.onPageEnd(TAG);
		super.onPause();
		if (videoView != null) {
			videoView.pause();
			// When playback is near the end of the last clip, the earlier saved clip and position
			// are left in place.
			if (!isNearEndOfClip()) { // save progress info only if not near end of clip
                saveLastClip(clipIndex);
				saveLastPosition(videoView.getCurrentPosition());
			}
		}
	}

	@Override
	protected void onResume() {
		UMengStats.onPageStart(TAG);
		super.onResume();

		// On every resume, playback seeks to the position stored in AppConfig before restarting.
		if (videoView != null) {
			videoView.seekTo((int) AppConfig.getLastPosition(video.mBaiduId, video.mType,
					video.getTargetSite(), video.getCurrentEpisode()));
			videoView.start();
		}

		if (webPlayer != null) {
			webPlayer.onResume();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// save the web player's state
		if (webPlayer != null) {
			webPlayer.saveState(outState);
		}
		super.onSaveInstanceState(outState);
	}

	private void saveLastPosition(long progress) {
		// Negative positions are not saved.
		if (progress >= 0) {
			AppConfig.saveLastPosition(video.mBaiduId,
					video.mType,
					video.getTargetSite(),
					video.getCurrentEpisode(),
					progress);
			Logger.error(TAG, "save last played position: "
					+ AppConfig.getLastPositionKey(video.mBaiduId,
							video.mType,
							video.getTargetSite(),
							video.getCurrentEpisode())
					+ ": " + AppConfig.getLastPosition(video.mBaiduId,
							video.mType,
							video.getTargetSite(),
							video.getCurrentEpisode()));
		}
	}

	private void saveLastClip(int clip) {
		// Only indexes from 0 to clipCount - 1 are saved; any other value leaves the stored clip
		// unchanged.
		if (clip >= 0 && clip < video.getCurrentEpisode()
				.getClipCount()) {
			AppConfig.saveLastClip(video.mBaiduId,
					video.mType,
					video.getTargetSite(),
					video.getCurrentEpisode(),
					clip);
			Logger.error(TAG, "save last played clip: "
					+ AppConfig.getLastClipKey(video.mBaiduId,
							video.mType,
							video.getTargetSite(),
							video.getCurrentEpisode())
					+ ": " + AppConfig.getLastClip(video.mBaiduId,
							video.mType,
							video.getTargetSite(),
							video.getCurrentEpisode()));
		}
	}

	/**
	 * Updates the video's current episode and persists it; the title is only refreshed once the
	 * title bar exists.
	 */
	private void setCurrentEpisode(String type, Episode episode) {
		video.setCurrentEpisode(episode);
		saveLastEpisode(episode);
		if (titleBar != null) {
			titleBar.setTitle(episode.getTitle(type));
		}
	}

	private void saveLastEpisode(Episode episode) {
		if (episode != null) {
			AppConfig.saveLastEpisode(video.mBaiduId, video.mType, episode);
			Logger.error(TAG, "save last played episode: "
					+ AppConfig.getLastEpisodeKey(video.mBaiduId) + ": "
					+ AppConfig.getLastEpisode(video.mBaiduId));
		}
	}

    /**
     * Creates a new session id and request for the current episode and attaches the callback and
     * play listeners. The value 10 is passed to the proxy as is.
     */
    private void startPlayUrlFetch() {
		fetchSessionId = String.valueOf(System.currentTimeMillis());
		playUrlRequest = new PlayUrlRequest(video.mTitle, video.mBaiduId, video.getCurrentEpisode());
		playUrlFetcher = new HttpGetProxy(fetchSessionId, playUrlRequest,
				10);
		playUrlFetcher.setCallback(new VideoPlayerCallbackHolder(this));
		playUrlFetcher.setPlayListener(new VideoPlayerPlayListener(this));
    }

	/**
	 * Excluded sites are opened through openUrl and the player finishes; other sites load in the
	 * in-app web player. A null episode does nothing.
	 */
	private void playEpisode(Episode episode) {
		if (episode != null) {
			if (AppConfig.isExcludedSite(episode.mSite)) {
				openUrl(episode.mHtmlUrl);
				finish();
			} else {
				launchWebView(episode.mHtmlUrl);
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void launchWebView(String url) {
		// An empty URL leaves the current layout unchanged.
		if (!TextUtils.isEmpty(url)) {
			Logger.debug(TAG, "launchWebView(): url = " + url);
			WebSettings settings = webPlayer.getSettings();
			settings.setDefaultTextEncodingName("UTF-8");
			settings.setDisplayZoomControls(false);
			settings.setAllowFileAccess(true);
			settings.setDatabaseEnabled(true);
			webPlayer.setHistoryEnabled(false);
			webPlayer.loadUrl(url);
			// Replaces the video layout with the web player's layout as the activity content.
			setContentView(webPlayer.getLayout());
			Logger.error(TAG, "User-Agent: " + settings.getUserAgentString());
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops the URL fetcher, pauses video and stops web loading, so nothing keeps running
		// while the activity is not visible.
		if (playUrlFetcher != null) {
			playUrlFetcher.stop();
		}
		if (videoView != null) {
			videoView.pause();
		}
		if (webPlayer != null) {
			webPlayer.stopLoading();
			webPlayer.onPause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the episode's outstanding tasks and removes any dialog still showing.
		resetEpisodeState();
		dismissProgressDialog();
	}

	final boolean isSpecialPlayMode() {
    	return playMode == 1;
    }

    /**
     * Resets retryCount. A non-empty URL is sent at once as message 0 with the URL as its object;
     * an empty URL sends message 0 with no object after emptyUrlDelayMillis.
     */
    final void startPlay(String url) {
    	Logger.debug(TAG, "startPlay(): url: [" + url + "]");

    	retryCount = 0;
    	if (!TextUtils.isEmpty(url)) {
    		Message message = handler.obtainMessage(0, url);
    		handler.sendMessage(message);
    	} else {
    		handler.sendEmptyMessageDelayed(0, emptyUrlDelayMillis);
    	}
    }

	/**
	 * Binds the layout's video view to this activity's prepared, completion and error listeners,
	 * then attaches a new media controller and title bar.
	 */
	final void initPlayerView() {
		videoView = (SHQVideoView) findViewById(R.id.id_player_video_view);
		videoView.setOnPreparedListener(preparedListener);
		videoView.setOnCompletionListener(completionListener);
		videoView.setOnErrorListener(errorListener);
		mediaController = createMediaController();
		videoView.setMediaController(mediaController);
		titleBar = createTitleBar();
		videoView.setTitlebar(titleBar);
	}

}
