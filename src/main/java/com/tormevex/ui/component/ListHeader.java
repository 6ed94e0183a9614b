/*
 * A pull-to-refresh header whose inner layout starts at zero height and grows through
 * setVisiableHeight, aligned to the bottom of this view. setState moves among three states: 0
 * shows the normal hint, 1 the ready hint and 2 the loading hint. It flips an arrow with 180 ms
 * rotations and swaps in a progress bar while loading. The current state is remembered, so a
 * repeated call with the same value does nothing and animations run only on real transitions.
 */
package com.tormevex.ui.component;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormevex.R;

public class ListHeader extends LinearLayout {
	private LinearLayout headerView;
	private ImageView arrowView;

	private ProgressBar progressBar;

	private TextView hintView;

	private Animation rotateUp;
	private Animation rotateDown;

	/**
	 * Used for both arrow rotations, in milliseconds.
	 */
	private final int rotateDuration = 180;

	private int state;

	public ListHeader(Context context) {
		super(context);
		state = 0;
		initLayout(context);
	}

	private void initLayout(Context context) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		headerView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.xlistview_header, null);
		addView(headerView, lp);
		setGravity(Gravity.BOTTOM);

		arrowView = (ImageView) findViewById(R.id.xlistview_header_arrow);
		hintView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);

		// Both rotations pivot on the arrow's centre and keep their end angle, so the arrow stays
		// flipped until rotateDown brings it back.
		rotateUp = new RotateAnimation(0.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateUp.setDuration(rotateDuration);
		rotateUp.setFillAfter(true);
		rotateDown = new RotateAnimation(-180.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateDown.setDuration(rotateDuration);
		rotateDown.setFillAfter(true);
	}

	/**
	 * Returns the laid-out height, which can lag behind a value just passed to setVisiableHeight
	 * until the next layout pass.
	 */
	public int getVisiableHeight() {
		return headerView.getHeight();
	}

	public void setState(int state) {
		if (state == this.state) {
			return;
		}

		// Loading hides the arrow and shows the progress bar; every other state does the reverse.
		if (state == 2) {
			arrowView.clearAnimation();
			arrowView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			arrowView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}

		switch (state) {
		case 0:
			// Going from ready back to normal rotates the arrow down; coming from loading just
			// drops the held rotation.
			if (this.state == 1) {
				arrowView.startAnimation(rotateDown);
			}
			if (this.state == 2) {
				arrowView.clearAnimation();
			}
			hintView.setText(R.string.xlistview_header_hint_normal);
			break;
		case 1:
			// Entering ready flips the arrow up and shows the ready hint.
			if (this.state != 1) {
				arrowView.clearAnimation();
				arrowView.startAnimation(rotateUp);
				hintView.setText(R.string.xlistview_header_hint_ready);
			}
			break;
		case 2:
			hintView.setText(R.string.xlistview_header_hint_loading);
			break;
		}

		this.state = state;
	}

	public void setVisiableHeight(int height) {
		// Negative heights are clamped, so -5 collapses the header to 0 instead of being rejected.
		if (height < 0)
			height = 0;
		LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
		lp.height = height;
		headerView.setLayoutParams(lp);
	}
}
