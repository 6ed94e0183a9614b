/*
 * Callback that TitleBarView runs after its popup has been dismissed.
 */
package com.tormevex.ui.component;

public interface OnHiddenListener {
	void onHidden();
}
