package com.tormevex.ui.component;

import android.view.View;

/**
 * The loading bar of a list page, shown while the list loads.
 */
public class LoadingBarView extends MainStateView {

	/**
	 * Adds nothing to MainStateView; the view passed in is the bar itself.
	 */
	public LoadingBarView(View view) {
		super(view);
	}
}
