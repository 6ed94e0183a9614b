package com.tormevex.log;

import android.view.MotionEvent;
import android.view.View;

/**
 * Colors the background while a finger is down and restores it on ACTION_UP or ACTION_CANCEL.
 */
final class ColorTouchListener implements View.OnTouchListener {
	final int pressedColor;
	final int normalColor;

	ColorTouchListener(int pressedColor, int normalColor) {
		this.pressedColor = pressedColor;
		this.normalColor = normalColor;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundColor(pressedColor);
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			v.setBackgroundColor(normalColor);
		}
		// Returning false leaves the event unconsumed, so click handling still runs.
		return false;
	}
}
