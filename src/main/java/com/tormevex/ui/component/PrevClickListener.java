/*
 * On click, keeps the title bar up for another 3000 ms, then forwards the click to the title bar's
 * stored prev listener.
 */
package com.tormevex.ui.component;

import android.view.View;

class PrevClickListener implements View.OnClickListener {
	final TitleBarView titlebar;

	PrevClickListener(TitleBarView titlebar) {
		this.titlebar = titlebar;
	}

	@Override
	public void onClick(View v) {
		titlebar.show(3000);
		titlebar.prevListener.onClick(v);
	}
}
