/*
 * Plays a video on a SurfaceView through a MediaPlayer and serves as the MediaController's player
 * control. A player is built only once both a URI and a surface holder exist, so
 * setVideoWithHeaders and SurfaceCallback.surfaceCreated both call openVideo, and the later of the
 * two succeeds. currentState follows the player (0 idle or released, 1 after prepareAsync, 3
 * started, 4 paused, -1 error), while targetState keeps what the caller last asked for, so a start
 * requested too early is not lost. Player events reach small listener classes that write this
 * view's package-private fields directly; VideoErrorListener then passes errors on to the client
 * error listener.
 */
package com.tormevex.ui.component;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;

import com.tormevex.log.Logger;

import java.io.IOException;
import java.util.Map;
import java.util.Vector;

public class SHQVideoView extends SurfaceView implements MediaController.MediaPlayerControl
{
	private final String logTag = "SHQVideoView";
	private Uri videoUri;
	private int audioSessionId;
	private Map headers;

	/**
	 * Written by this class and by VideoErrorListener; isInPlaybackState treats every value except
	 * -1, 0 and 1 as one where the player may be queried.
	 */
	int currentState;
	/**
	 * surfaceChanged starts playback only when this is 3, and releasePlayer(false) keeps it across
	 * a reopen.
	 */
	int targetState;

	/**
	 * Null until surfaceCreated and again after surfaceDestroyed; openVideo returns early while it
	 * is null.
	 */
	SurfaceHolder surfaceHolder = null;
	MediaPlayer mediaPlayer = null;
	int videoWidth;
	int videoHeight;
	int surfaceWidth;
	int surfaceHeight;
	MediaControllerView mediaController;
	MediaPlayer.OnCompletionListener onCompletionListener;
	MediaPlayer.OnPreparedListener onPreparedListener;
	/**
	 * Last percent from BufferingUpdateListener; reset to 0 each time openVideo builds a player.
	 */
	int bufferPercentage;
	MediaPlayer.OnErrorListener onErrorListener;
	MediaPlayer.OnInfoListener onInfoListener;
	/**
	 * Position in milliseconds to seek to once playback is possible; 0 means no pending seek, so a
	 * pending seek to position 0 is the same as none.
	 */
	int seekWhenReady;
	Context context;
	TitleBarView mTitlebar;

	private Vector pendingItems;

	/**
	 * Internal listeners are created once per view and attached to every new player in openVideo,
	 * each holding a back-reference to this view.
	 */
	MediaPlayer.OnVideoSizeChangedListener internalVideoSizeListener = new VideoSizeListener(this);
	MediaPlayer.OnPreparedListener internalPreparedListener = new PreparedListener(this);
	private final MediaPlayer.OnCompletionListener internalCompletionListener = new CompletionListener(this);
	private final MediaPlayer.OnInfoListener internalInfoListener = new InfoListener(this);
	private final MediaPlayer.OnErrorListener internalErrorListener = new VideoErrorListener(this);
	private final MediaPlayer.OnBufferingUpdateListener internalBufferingListener = new BufferingUpdateListener(this);
	/**
	 * Returned as they are by canPause, canSeekBackward and canSeekForward.
	 */
	boolean pausable;
	boolean seekForwardable;
	boolean seekBackwardable;
	SurfaceHolder.Callback surfaceCallback = new SurfaceCallback(this);
	/**
	 * Cross-linked show listeners: the title bar appearing brings up the controller and the
	 * controller appearing brings up the title bar, both with the same timeout.
	 */
	private final OnShowListener titlebarShowListener = new TitlebarShowListener(this);
	private final OnShowListener controllerShowListener = new ControllerShowListener(this);
	private final OnHiddenListener controllerHiddenListener = new ControllerHiddenListener(this);

	public SHQVideoView(Context context)
	{
		super(context);
		initVideoView(context);
	}

	public SHQVideoView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
		initVideoView(context);
	}

	public SHQVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.currentState = 0;
		this.targetState = 0;

		initVideoView(context);
	}

	private void showControllerFor(int time) {
		if (this.mediaController != null)
			this.mediaController.showFor(time);
	}

	/**
	 * Registers the surface callback so openVideo runs when the surface appears, and makes the
	 * view focusable in touch mode so onKeyDown receives media keys.
	 */
	private void initVideoView(Context context)
	{

		this.context = context;
		this.videoWidth = 0;
		this.videoHeight = 0;

		getHolder().addCallback(surfaceCallback);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();

		this.pendingItems = new Vector();
		this.currentState = 0;
		this.targetState = 0;
	}

	/**
	 * reset before release drops the data source first. Passing false, as openVideo does, keeps
	 * the caller's requested state so a start asked for before a reopen still applies. With no
	 * player nothing changes, states included.
	 */
	void releasePlayer(boolean clearTarget) {
		if (this.mediaPlayer != null) {
			this.mediaPlayer.reset();
			this.mediaPlayer.release();
			this.mediaPlayer = null;
			this.pendingItems.clear();
			this.currentState = 0;
			if (clearTarget)
				this.targetState = 0;
		}
	}

	/**
	 * Returns quietly without a URI or surface; the other of setVideoWithHeaders and
	 * surfaceCreated will call it again.
	 */
	final void openVideo() {
		if ((this.videoUri == null) || (this.surfaceHolder == null)) {
			return;
		}

		// ask the system music player to pause
		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "pause");
		this.context.sendBroadcast(i);

		// Any previous player is released first, keeping targetState.
		releasePlayer(false);
		try
		{
			this.mediaPlayer = new MediaPlayer();

			// Reuses one audio session id across players, so getAudioSessionId returns the same id
			// after a reopen.
			if (this.audioSessionId != 0)
				this.mediaPlayer.setAudioSessionId(this.audioSessionId);
			else {
				this.audioSessionId = this.mediaPlayer.getAudioSessionId();
			}
			// Listeners are attached before prepareAsync, which reports its result through them
			// asynchronously.
			this.mediaPlayer.setOnPreparedListener(this.internalPreparedListener);
			this.mediaPlayer.setOnVideoSizeChangedListener(this.internalVideoSizeListener);
			this.mediaPlayer.setOnCompletionListener(this.internalCompletionListener);
			this.mediaPlayer.setOnErrorListener(this.internalErrorListener);
			this.mediaPlayer.setOnInfoListener(this.internalInfoListener);
			this.mediaPlayer.setOnBufferingUpdateListener(this.internalBufferingListener);
			this.bufferPercentage = 0;

			// headers may be null, as setVideoURI passes.
			this.mediaPlayer.setDataSource(this.context, this.videoUri, this.headers);
			this.mediaPlayer.setDisplay(this.surfaceHolder);
			this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			this.mediaPlayer.setScreenOnWhilePlaying(true);
			this.mediaPlayer.prepareAsync();
			// State 1 keeps isInPlaybackState false, so the controller attached next starts
			// disabled.
			this.currentState = 1;

			attachController();
		}
		catch (IOException ex)
		{
			Logger.warnWithThrowable("SHQVideoView", "Unable to open content: " + this.videoUri, ex);

			// On failure both states become -1 and the error path runs as if the player had
			// reported MEDIA_ERROR_UNKNOWN, which may show the error dialog.
			this.currentState = -1;
			this.targetState = -1;
			this.internalErrorListener.onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
		catch (IllegalArgumentException ex)
		{
			Logger.warnWithThrowable("SHQVideoView", "Unable to open content: " + this.videoUri, ex);
			this.currentState = -1;
			this.targetState = -1;
			this.internalErrorListener.onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
		finally
		{
			this.pendingItems.clear();
		}
	}

	/**
	 * Needs both a player and a controller, so a controller set before openVideo is wired only
	 * when openVideo calls this again. Anchors to the parent when it is a View, otherwise to this
	 * view, and is enabled only in a playback state.
	 */
	private void attachController() {
		if ((this.mediaPlayer != null) && (this.mediaController != null)) {
			this.mediaController.setMediaPlayer(this);
			View anchorView = getParent() instanceof View ? (View)getParent() : this;
			this.mediaController.setAnchorView(anchorView);
			this.mediaController.setEnabled(isInPlaybackState());
			this.mediaController.setOnShowListener(this.controllerShowListener);
			this.mediaController.setOnHiddenListener(this.controllerHiddenListener);
		}
	}

	/**
	 * Callers check mediaController for null before calling; this method does not.
	 */
	private void toggleController() {
		if (this.mediaController.isShowing())
			hideController();
		else
			showController();
	}

	/**
	 * For example, true after start sets 3 or pause sets 4, false right after openVideo sets 1.
	 */
	private boolean isInPlaybackState()
	{
		return (this.mediaPlayer != null) && (this.currentState != -1) && (this.currentState != 0) && (this.currentState != 1);
	}

	private void attachTitlebar()
	{
		if (this.mTitlebar != null) {
			View anchorView = getParent() instanceof View ? (View)getParent() : this;
			this.mTitlebar.setAnchorView(anchorView);
			this.mTitlebar.setOnShowListener(this.titlebarShowListener);
		}
	}

	private void showController() { 
		if (this.mediaController != null)
			this.mediaController.show(); 
	}

	final void hideController()
	{
		if (this.mediaController != null)
			this.mediaController.hide();
	}

	/**
	 * Unlike releasePlayer it calls stop rather than reset and always clears targetState, so a
	 * later surfaceChanged will not restart playback.
	 */
	public void stopPlayback()
	{
		if (this.mediaPlayer != null) {
			this.mediaPlayer.stop();
			this.mediaPlayer.release();
			this.mediaPlayer = null;
			this.currentState = 0;
			this.targetState = 0;
		}
	}

	/**
	 * Clears any pending seek left from the previous video. Without a surface, opening happens
	 * later in surfaceCreated; requestLayout reruns onMeasure for the new video's size.
	 */
	public void setVideoWithHeaders(Uri uri, Map headerMap) {
		this.videoUri = uri;
		this.headers = headerMap;
		this.seekWhenReady = 0;
		openVideo();
		requestLayout();
		invalidate();
	}

	/**
	 * Rebuilds the player from the stored URI and headers, keeping targetState and any pending
	 * seek.
	 */
	public void reload()
	{
		openVideo();
	}

	/**
	 * Clears both states after an error, so the next open starts from a clean view.
	 */
	public void resetState()
	{
		this.currentState = 0;
		this.targetState = 0;
	}

	public boolean canPause()
	{
		return this.pausable;
	}

	public boolean canSeekBackward()
	{
		return this.seekBackwardable;
	}

	public boolean canSeekForward()
	{
		return this.seekForwardable;
	}

	/**
	 * With no session yet, a throwaway player is created only to obtain an id and is then
	 * released; openVideo later hands that id to its player.
	 */
	public int getAudioSessionId()
	{
		if (this.audioSessionId == 0) {
			MediaPlayer player = new MediaPlayer();
			this.audioSessionId = player.getAudioSessionId();
			player.release();
		}
		return this.audioSessionId;
	}

	/**
	 * 0 when no player exists, even if an old value remains in the field.
	 */
	public int getBufferPercentage()
	{
		if (this.mediaPlayer != null)
			return this.bufferPercentage;
		return 0;
	}

	public int getCurrentPosition()
	{
		if (isInPlaybackState())
			return this.mediaPlayer.getCurrentPosition();
		return 0;
	}

	/**
	 * -1 outside a playback state, including while state 1 is set after prepareAsync.
	 */
	public int getDuration()
	{
		if (isInPlaybackState())
			return this.mediaPlayer.getDuration();
		return -1;
	}

	public boolean isPlaying()
	{
		return (isInPlaybackState()) && (this.mediaPlayer.isPlaying());
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back, volume, menu and call keys always go straight to the superclass and never reach
		// the player.
		boolean isKeyCodeSupported = (keyCode != KeyEvent.KEYCODE_BACK) && (keyCode != KeyEvent.KEYCODE_VOLUME_UP) && (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) && (keyCode != KeyEvent.KEYCODE_VOLUME_MUTE) && (keyCode != KeyEvent.KEYCODE_MENU) && (keyCode != KeyEvent.KEYCODE_CALL) && (keyCode != KeyEvent.KEYCODE_ENDCALL);
		boolean isInPlayback = (isInPlaybackState()) && (isKeyCodeSupported) && (this.mediaController != null);
		boolean ret = true;
		// Media keys act only in a playback state with a controller attached; pausing shows the
		// controller and starting hides it.
		if (isInPlayback)
			if ((keyCode == KeyEvent.KEYCODE_HEADSETHOOK) || (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
				if (this.mediaPlayer.isPlaying()) {
					pause();
					showController();
				} else {
					start();
					hideController();
				}

			} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
				if (!this.mediaPlayer.isPlaying()) {
					start();
					hideController();
				}
			} else if ((keyCode == KeyEvent.KEYCODE_MEDIA_STOP) || (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE)) {
				// MEDIA_STOP is handled like MEDIA_PAUSE: it pauses and keeps the player.
				if (this.mediaPlayer.isPlaying()) {
					pause();
					showController();
				}
			} else {
				// Other supported keys toggle the controller and are still passed on to the
				// superclass.
				toggleController();
				ret = super.onKeyDown(keyCode, event);
			}
		else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Fits the video's aspect ratio inside the measure spec. Example: a 1280x720 video in an exact 1000x1000 spec gives 1000x562.
	 */
	protected void onMeasure(int widthSpec, int heightSpec)
	{
		// Until the video size is known, getDefaultSize returns the spec size, or 0 when the spec
		// is unspecified.
		int width = getDefaultSize(this.videoWidth, widthSpec);
		int height = getDefaultSize(this.videoHeight, heightSpec);
		if ((this.videoWidth > 0) && (this.videoHeight > 0)) {
			int widthMode = View.MeasureSpec.getMode(widthSpec);
			int widthSize = View.MeasureSpec.getSize(widthSpec);
			int heightMode = View.MeasureSpec.getMode(heightSpec);
			int heightSize = View.MeasureSpec.getSize(heightSpec);
			if ((widthMode == View.MeasureSpec.EXACTLY) && (heightMode == View.MeasureSpec.EXACTLY)) {
				// Cross-multiplying compares the two aspect ratios without division.
				if (this.videoWidth * heightSize < widthSize * this.videoHeight) {
					width = this.videoWidth * heightSize / this.videoHeight;
					height = heightSize;
				} else if (this.videoWidth * heightSize > widthSize * this.videoHeight) {
					height = widthSize * this.videoHeight / this.videoWidth;
					width = widthSize;
				} else {
					width = widthSize;
					height = heightSize;
				}
			} else if (widthMode == View.MeasureSpec.EXACTLY) {
				// Example: a 1280x720 video with width exactly 1080 and height at most 500 scales
				// to 607, which exceeds 500, so the result is 1080x500 and the ratio is not kept.
				int scaledHeight = widthSize * this.videoHeight / this.videoWidth;
				if ((heightMode != View.MeasureSpec.AT_MOST) || (scaledHeight <= heightSize)) {
					width = widthSize;
					height = scaledHeight;
				} else {
					width = widthSize;
					height = heightSize;
				}
			} else if (heightMode == View.MeasureSpec.EXACTLY) {
				// Example: height exactly 360 and width at most 500 give a width of 1280*360/720 =
				// 640, which exceeds 500, so the result is 500x360.
				width = this.videoWidth * heightSize / this.videoHeight;
				if ((widthMode != View.MeasureSpec.AT_MOST) || (width <= widthSize)) {
					height = heightSize;
				} else {
					width = widthSize;
					height = heightSize;
				}
			} else {
				// With neither side exact, the natural size is shrunk to fit. Example: 1280x720 at
				// most 640x640 becomes 1137x640 after the height cap, then 640x360 after the width
				// cap.
				width = this.videoWidth;
				int naturalHeight = this.videoHeight;
				if ((heightMode != View.MeasureSpec.AT_MOST) || (naturalHeight <= heightSize)) {
					height = naturalHeight;
				} else {
					width = this.videoWidth * heightSize / this.videoHeight;
					height = heightSize;
				}
				if ((widthMode == View.MeasureSpec.AT_MOST) && (width > widthSize)) {
					width = widthSize;
					height = this.videoHeight * widthSize / this.videoWidth;
				}
			}
		}
		setMeasuredDimension(width, height);
	}

	/**
	 * Returns false so the touch is not consumed; the controller toggles only in a playback state.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if ((isInPlaybackState()) && (this.mediaController != null)) {
			toggleController();
		}
		return false;
	}

	public boolean onTrackballEvent(MotionEvent event) {
		if ((isInPlaybackState()) && (this.mediaController != null)) {
			toggleController();
		}
		return false;
	}

	/**
	 * targetState becomes 4 even with no player ready, so surfaceChanged will not auto-start
	 * later.
	 */
	public void pause()
	{
		if (isInPlaybackState()) {
			if (this.mediaPlayer.isPlaying()) {
				this.mediaPlayer.pause();
				this.currentState = 4;
			}
		}
		this.targetState = 4;
	}

	/**
	 * Outside playback the position is stored in seekWhenReady for surfaceChanged to apply.
	 */
	public void seekTo(int position)
	{
		if (isInPlaybackState()) {
			this.mediaPlayer.seekTo(position);
			this.seekWhenReady = 0;
		} else {
			this.seekWhenReady = position;
		}
	}

	/**
	 * The old controller is hidden before it is replaced; the new one is wired at once only if a
	 * player exists.
	 */
	public void setMediaController(MediaControllerView controller)
	{
		if (this.mediaController != null)
			this.mediaController.hide();
		this.mediaController = controller;
		attachController();
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		this.onCompletionListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		this.onErrorListener = listener;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
		this.onInfoListener = listener;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		this.onPreparedListener = listener;
	}

	/**
	 * Unlike the controller, the title bar is wired without needing a player.
	 */
	public void setTitlebar(TitleBarView titlebar) {
		if (this.mTitlebar != null)
			this.mTitlebar.hide();
		this.mTitlebar = titlebar;
		attachTitlebar();
	}

	public void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}

	public void setVideoURI(Uri uri)
	{
		setVideoWithHeaders(uri, null);
	}

	/**
	 * targetState 3 is recorded even before the player is ready; surfaceChanged checks it to start
	 * playback.
	 */
	public void start()
	{
		if (isInPlaybackState()) {
			this.mediaPlayer.start();
			this.currentState = 3;
		}
		this.targetState = 3;
	}
}
