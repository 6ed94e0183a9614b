/*
 * Callback that TitleBarView runs on every show call, passing the timeout in milliseconds.
 */
package com.tormevex.ui.component;

public interface OnShowListener {
	void onShow(int timeoutMs);
}
