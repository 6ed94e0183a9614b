/*
 * Drives playback through the MediaPlayerControl given to setMediaPlayer. showFor opens the popup,
 * starts the showProgress loop that refreshes the seek bar and times about once per second, and
 * schedules fadeOut, which calls hide; hide stops that loop, dismisses the popup and tells the
 * hidden listener. While the seek bar is dragged, dragging halts progress refreshes and each
 * change seeks the player directly. All timing goes through one Handler made with the view, so
 * these calls belong on the thread that created it.
 */
package com.tormevex.ui.component;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormevex.R;
import com.tormevex.log.Logger;

import java.util.Locale;

/**
 * The media controller inflates itself and serves as the content of its own PopupWindow, shown at
 * the bottom of an anchor view, like TitleBarView at the top: play/pause, seek bar, times and the
 * previous/next buttons. The listeners take next first, then previous; a null listener disables
 * that button.
 */
public class MediaControllerView extends FrameLayout {
	private final Context context;
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the view.
	 */
	private final Handler handler = new Handler();
	private MediaController.MediaPlayerControl player;
	private View anchor;
	private PopupWindow popup;
	private View contentView;
	private ImageButton pauseButton;
	private ImageButton prevButton;
	private ImageButton nextButton;
	private SeekBar seekBar;
	private TextView currentTime;
	private TextView endTime;
	private OnClickListener nextListener;
	private OnClickListener prevListener;
	private OnShowListener showListener;
	private OnHiddenListener hiddenListener;
	/**
	 * Tracked here rather than read from the popup; showFor and hide both test it.
	 */
	boolean showing;
	/**
	 * True from onStartTrackingTouch to onStopTrackingTouch; setProgress returns early while it is
	 * set.
	 */
	boolean dragging;

	private final Runnable fadeOut = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	private final Runnable showProgress = new Runnable() {
		@Override
		public void run() {
			int pos = setProgress();
			if (!dragging && showing && player != null && player.isPlaying()) {
				// Aligns the next refresh to the next whole second of playback: at 12350 ms it
				// waits 650 ms. The loop ends once dragging, hidden or paused.
				handler.postDelayed(this, 1000 - (pos % 1000));
			}
		}
	};

	public MediaControllerView(Context context) {
		super(context);
		this.context = context;
		initPopup();
	}

	private void initPopup() {
		popup = new PopupWindow(context);
		popup.setFocusable(false);
		popup.setBackgroundDrawable(null);
		popup.setOutsideTouchable(true);
		removeAllViews();
		// Inflating with this as root attaches the layout to this view and returns it, so the
		// popup's content is this FrameLayout itself; removeAllViews clears any earlier children
		// first.
		contentView = LayoutInflater.from(context).inflate(R.layout.media_controller, this);
		bindViews(contentView);
		popup.setContentView(contentView);
		popup.setWidth(LayoutParams.MATCH_PARENT);
		popup.setHeight(LayoutParams.WRAP_CONTENT);
	}

	private void bindViews(View root) {
		pauseButton = (ImageButton) root.findViewById(R.id.id_button_controller_pause);
		prevButton = (ImageButton) root.findViewById(R.id.id_button_controller_prev);
		nextButton = (ImageButton) root.findViewById(R.id.id_button_controller_next);
		seekBar = (SeekBar) root.findViewById(R.id.id_seekbar_controller);
		currentTime = (TextView) root.findViewById(R.id.id_text_controller_time);
		endTime = (TextView) root.findViewById(R.id.id_text_controller_duration);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					togglePause();
					// Each tap restarts the three-second hide timer.
					showFor(3000);
				}
			});
		}
		if (seekBar != null) {
			seekBar.setMax(1000);
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStartTrackingTouch(SeekBar bar) {
					// One hour keeps the controller up for the whole drag; onStopTrackingTouch
					// sets it back to three seconds.
					showFor(3600000);
					dragging = true;
					handler.removeCallbacks(showProgress);
				}

				@Override
				public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
					if (fromUser && player != null) {
						// The bar runs 0 to 1000: with duration 200000 ms, progress 250 seeks to
						// 50000 ms. The long multiplication avoids int overflow for long videos.
						long newPosition = ((long) player.getDuration() * progress) / 1000L;
						player.seekTo((int) newPosition);
						if (currentTime != null)
							currentTime.setText(formatTime((int) newPosition));
					}
				}

				@Override
				public void onStopTrackingTouch(SeekBar bar) {
					dragging = false;
					setProgress();
					updatePausePlay();
					showFor(3000);
					// Restarts the refresh loop that onStartTrackingTouch stopped.
					handler.post(showProgress);
				}
			});
		}
		// No listeners exist yet at construction, so next and previous start disabled.
		updatePrevNext();
	}

	private void togglePause() {
		if (player == null)
			return;
		if (player.isPlaying()) {
			player.pause();
		} else {
			player.start();
		}
		updatePausePlay();
	}

	private void updatePausePlay() {
		if (pauseButton != null && player != null) {
			pauseButton.setImageResource(player.isPlaying() ? android.R.drawable.ic_media_pause
					: android.R.drawable.ic_media_play);
		}
	}

	private void updatePrevNext() {
		if (nextButton != null) {
			nextButton.setOnClickListener(nextListener);
			nextButton.setEnabled(null != nextListener);
		}
		if (prevButton != null) {
			prevButton.setOnClickListener(prevListener);
			prevButton.setEnabled(null != prevListener);
		}
	}

	private int setProgress() {
		if (player == null || dragging)
			return 0;
		int position = player.getCurrentPosition();
		int duration = player.getDuration();
		if (seekBar != null) {
			if (duration > 0) {
				// Position 30000 of 120000 ms gives progress 250; an unknown duration of 0 leaves
				// the bar where it was.
				seekBar.setProgress((int) (1000L * position / duration));
			}
			// Buffer percentage 0 to 100 is scaled to the bar's 0 to 1000 range.
			seekBar.setSecondaryProgress(player.getBufferPercentage() * 10);
		}
		if (endTime != null)
			endTime.setText(formatTime(duration));
		if (currentTime != null)
			currentTime.setText(formatTime(position));
		return position;
	}

	private static String formatTime(int timeMs) {
		// Negative times clamp to 0; 3725000 ms prints as 1:02:05 and 65000 ms as 01:05.
		int totalSeconds = Math.max(timeMs, 0) / 1000;
		int hours = totalSeconds / 3600;
		if (hours > 0)
			return String.format(Locale.US, "%d:%02d:%02d", hours, (totalSeconds / 60) % 60, totalSeconds % 60);
		return String.format(Locale.US, "%02d:%02d", (totalSeconds / 60) % 60, totalSeconds % 60);
	}

	public void setMediaPlayer(MediaController.MediaPlayerControl player) {
		this.player = player;
		updatePausePlay();
	}

	public void setAnchorView(View view) {
		anchor = view;
	}

	public void setPrevNextListeners(OnClickListener next, OnClickListener prev) {
		nextListener = next;
		prevListener = prev;
		// Applied at once, so the buttons update even while the controller is showing.
		updatePrevNext();
	}

	public void show() {
		showFor(3000);
	}

	/**
	 * The popup is shown only while the anchor is attached to a window. Every call still
	 * reschedules hiding and notifies showListener.
	 */
	public void showFor(int timeoutMs) {
		// The showing flag keeps the popup from being shown twice; without a window token the
		// anchor cannot host it yet.
		if (!showing && anchor != null && anchor.getWindowToken() != null) {
			setProgress();
			if (pauseButton != null)
				pauseButton.requestFocus();
			popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
			showing = true;
		}
		updatePausePlay();
		handler.post(showProgress);
		scheduleHide(timeoutMs);
		if (null != showListener) {
			showListener.onShow(timeoutMs);
		}
	}

	public boolean isShowing() {
		return showing;
	}

	/**
	 * Schedule hiding this controller in timeoutMs milliseconds; 0 keeps any pending hide.
	 */
	public void scheduleHide(int timeoutMs) {
		if (timeoutMs != 0) {
			handler.removeCallbacks(fadeOut);
			handler.postDelayed(fadeOut, timeoutMs);
		}
	}

	public void hide() {
		if (anchor != null && showing) {
			handler.removeCallbacks(showProgress);
			// dismiss can throw when the popup's window is already gone; the error is logged and
			// the state is still reset.
			try {
				popup.dismiss();
			} catch (IllegalArgumentException ex) {
				Logger.warn("MediaControllerView", "already removed");
			}
			showing = false;
			if (null != hiddenListener) {
				hiddenListener.onHidden();
			}
		}
	}

	/**
	 * Only the buttons and the seek bar change; next and previous stay off without a listener.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		if (pauseButton != null)
			pauseButton.setEnabled(enabled);
		if (seekBar != null)
			seekBar.setEnabled(enabled);
		if (nextButton != null)
			nextButton.setEnabled(enabled && null != nextListener);
		if (prevButton != null)
			prevButton.setEnabled(enabled && null != prevListener);
	}

	public void setOnShowListener(OnShowListener l) {
		showListener = l;
	}

	public void setOnHiddenListener(OnHiddenListener l) {
		hiddenListener = l;
	}
}
