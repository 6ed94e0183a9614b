/*
 * Callback that TitleBarView runs only when its popup actually appears, not when show just
 * refreshes the timer.
 */
package com.tormevex.ui.component;

public interface OnShownListener {
	void onShown();
}
