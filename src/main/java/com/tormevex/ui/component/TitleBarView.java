/*
 * A video player title bar that lives in a PopupWindow drawn over an anchor view rather than in
 * the normal layout. The constructor inflates the title bar layout into this frame, binds its
 * buttons and texts, and sets this view as the popup content. Callers then set an anchor with
 * setAnchorView. show places the popup at the anchor's top-left corner and queues a delayed
 * FADE_OUT message on TitlebarHandler, which calls hide. Touches, trackball events and prev/next
 * clicks all call show(3000), so any interaction keeps the bar up for another three seconds.
 */
package com.tormevex.ui.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormevex.R;
import com.tormevex.log.IntentLauncher;
import com.tormevex.log.Logger;

public class TitleBarView extends FrameLayout {
	public Button nextButton;
	public Button prevButton;
	public TextView titleView;
	public TextView siteView;
	/**
	 * Package-private so NextClickListener and PrevClickListener can call these after re-arming
	 * the timer.
	 */
	OnClickListener nextListener;
	OnClickListener prevListener;

	/**
	 * Holds the delayed FADE_OUT message; each title bar has its own, so removeMessages clears
	 * only this bar's timer.
	 */
	private final TitlebarHandler handler = new TitlebarHandler(this);
	
	private ImageButton backButton;
	private OnShowListener showListener;
	private View contentView;
	private final Context context;
	private View anchor;
	private PopupWindow popup;
	private int animStyle;
	private OnHiddenListener hiddenListener;
	private OnShownListener shownListener;
	/**
	 * True between a successful showAtLocation and the next hide; show and hide check it so
	 * repeated calls neither re-place nor re-dismiss the popup.
	 */
	boolean shown;
	
	public TitleBarView(Context context) {
		super(context);
        this.context = context;
        initPopup();
	}

	private void bindViews(View root) {
		// The back button is looked up on this view rather than on root; since the layout is
		// inflated into this view, both search the same tree.
		backButton = (ImageButton)findViewById(R.id.id_button_titlebar_goback);
		prevButton = (Button) root.findViewById(R.id.id_button_player_prev);
		nextButton = (Button) root.findViewById(R.id.id_button_player_next);
		titleView = (TextView) root.findViewById(R.id.id_text_player_title);
		siteView = (TextView) root.findViewById(R.id.id_text_player_site);
	}

	private void initPopup() {
		popup = new PopupWindow(context);
		// Non-focusable, so the popup does not take key focus from the window underneath.
		popup.setFocusable(false);
		popup.setBackgroundDrawable(null);
		popup.setOutsideTouchable(true);

		animStyle = android.R.style.Animation;
		// Clears existing children before inflating so the layout is added only once.
		removeAllViews();
		contentView = inflateLayout();
		popup.setContentView(contentView);
		popup.setWidth(LayoutParams.MATCH_PARENT);
		popup.setHeight(LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * Real listeners are wrapped so that a click also re-arms the hide timer; a button without a
	 * listener is disabled.
	 */
	private void updateClickListeners() {
		if (nextButton != null) {
			if (null != nextListener) {
				nextButton.setOnClickListener(new NextClickListener(this));
			}else {
				nextButton.setOnClickListener(null);
				
			}
			nextButton.setEnabled(null != nextListener);
		}
		
		if (null != prevButton) {
			if (null != prevListener) {
				prevButton.setOnClickListener(new PrevClickListener(this));
			}else {
				prevButton.setOnClickListener(null);				
			}
			prevButton.setEnabled(null != prevListener);
		}
	}
	
	private void applyButtonColors() {
		if (null != prevButton) {
			IntentLauncher.applyColors(prevButton, 0x19ffffff, 0xff000000 + 0x1a1a1a);
		}
		if (null != nextButton) {
			IntentLauncher.applyColors(nextButton, 0x19ffffff, 0xff000000 + 0x1a1a1a);
		}
	}

	/**
	 * Runs only on API 14 and up. setWindowLayoutType is called by reflection to give the popup an
	 * attached-dialog window type, and any exception, such as the method not existing, is only
	 * logged.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void enableOverlayWindow() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				anchor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
				PopupWindow.class
						.getMethod("setWindowLayoutType", new Class[] { Integer.TYPE })
						.invoke(popup, WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
			} catch (Exception ex) {
				Logger.error("VideoPlayerTitlebarPopup",
						"setWindowLayoutType(): " + ex.getMessage());
			}
		}
	}

	public void show(int timeoutMs) {
		// The popup is placed only while it is hidden and once the anchor is attached to a window
		// (non-null token); otherwise only the timer and the show listener run.
		if (!shown && null != anchor
				&& anchor.getWindowToken() != null) {
			int[] location = new int[2];
			anchor.getLocationOnScreen(location);
			// The rect's left and top are the anchor's screen coordinates, so an anchor at (0,
			// 120) puts the bar's top-left corner at (0, 120).
			Rect anchorRect = new Rect(location[0], location[1],
					location[0] + anchor.getWidth(), location[1]
							+ anchor.getHeight());

			popup.setAnimationStyle(animStyle);
			enableOverlayWindow();

			popup.showAtLocation(anchor, Gravity.NO_GRAVITY,
					anchorRect.left, anchorRect.top);
			shown = true;
			if (null != shownListener) {
				shownListener.onShown();
			}
		}
		// This runs even if the popup was already up, so each call pushes the hide back. A timeout
		// of 0 leaves any pending hide untouched.
		scheduleHide(timeoutMs);
		if (null != showListener) {
			showListener.onShow(timeoutMs);
		}
	}

	/**
	 * Stores both listeners and, once content exists, rewires the buttons so that a null listener
	 * disables its button.
	 */
	public void setButtonListeners(OnClickListener nextLinstener,
			OnClickListener prevLinstener) {
		nextListener = nextLinstener;
		prevListener = prevLinstener;
		if (null != contentView) {
			updateClickListeners();
			nextButton.setVisibility(null == nextButton ? View.GONE : View.VISIBLE);
			prevButton.setVisibility(null == prevButton ? View.GONE : View.VISIBLE);
		}

	}

	/**
	 * Protected so a subclass can supply another layout. It runs from the constructor through
	 * initPopup, before any subclass fields are set, and must bind the views and return the popup
	 * content.
	 */
	protected View inflateLayout() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.titlebar_video_player, this);
		bindViews(root);
		applyButtonColors();
		return root;
	}

	/**
	 * Schedule hiding this controller in timeoutMs milliseconds.
	 */
	public void scheduleHide(int timeoutMs) {
		// Removing any pending FADE_OUT first means only the latest timeout counts: show(3000)
		// followed by show(5000) hides the bar 5000 ms after the second call.
		if (timeoutMs != 0) {
			handler.removeMessages(TitlebarHandler.FADE_OUT);
			handler.sendMessageDelayed(
					handler.obtainMessage(TitlebarHandler.FADE_OUT),
					timeoutMs);
		}
	}

	public boolean isPopupShowing() {
		return this.shown;
	}

	/**
	 * Needs an anchor. An error from a window that was already removed is logged, and shown is
	 * cleared either way so the next show can place the popup again.
	 */
	public void hide() {
		if (anchor != null) {
			if (shown) {
				try {
					handler.removeMessages(TitlebarHandler.SHOW_PROGRESS);
					popup.dismiss();
				} catch (IllegalArgumentException ex) {
					Logger.warn("VideoPlayerTitlebarPopup", "already removed");
				}
				shown = false;
				if (null != hiddenListener) {
					hiddenListener.onHidden();
				}
			}
		}
	}

	@Override
	public void onFinishInflate() {
         if (contentView != null)
             bindViews(contentView);
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // Any touch on the bar refreshes the 3000 ms timer and consumes the event.
        show(3000);
        return true;
    }
	
	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
        // Trackball motion refreshes the timer but returns false, leaving the event unconsumed.
        show(3000);
        return false;
    }

	public void setAnchorView(View view) {
		anchor = view;
	}
	
	public void setBackButtonListener(OnClickListener l) {
		if (null != backButton) {
			backButton.setOnClickListener(l);
		}
	}

	public void setEnableNextButton(boolean enable) {
		if (nextButton != null) {
			// Enabling takes effect only if a listener is set, so a button without a handler stays
			// disabled; disabling always applies.
			nextButton.setEnabled(enable?(null != nextListener):enable);
		}
	}

	public void setEnablePrevButton(boolean enable) {
		if (prevButton != null) {
			prevButton.setEnabled(enable?(null != prevListener):enable);
		}
	}

	/**
	 * Affects only the two navigation buttons; the back button and this view's own enabled flag
	 * are left unchanged.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		setEnableNextButton(enabled);
		setEnablePrevButton(enabled);
	}

	public void setOnHiddenListener(OnHiddenListener l) {
		hiddenListener = l;
	}

	public void setOnShowListener(OnShowListener l) {
		showListener = l;
	}
	
	public void setOnShownListener(OnShownListener l) {
		shownListener = l;
	}

	public void setSite(String site) {
		if (null != siteView) {
			siteView.setText(site);
		}
	}

	public void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}


}
