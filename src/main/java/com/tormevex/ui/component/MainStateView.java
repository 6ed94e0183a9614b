/*
 * Wraps one root view and shows or hides it by setting its visibility, doing nothing when the view
 * is null; a null view is logged at construction.
 */
package com.tormevex.ui.component;

import android.view.View;

import com.tormevex.log.Logger;

public class MainStateView
{
    /**
     * Static, so all instances share it; each constructor overwrites it with the runtime class's
     * simple name, such as SearchBar for a SearchBar.
     */
    private static String             containerTag       = "BaseContainer";
    protected View                    rootView;
	
	public MainStateView(View view) {
		containerTag = this.getClass().getSimpleName();
		if (view != null) {
			rootView = view;
		}
		if (rootView == null) {
			Logger.warn(containerTag,
			            "error: init failed: mRootView["
			                + rootView+ "]");
		}
	}

	public View getRootView() {
		return rootView;
	}
	
	public void setContainerVisibility(int visibility) {
		if (rootView != null) {
			rootView.setVisibility(visibility);
		}
	}
	
	public void show() {
		setContainerVisibility(View.VISIBLE);
	}
	/**
	 * INVISIBLE keeps the view's layout space, unlike GONE.
	 */
	public void hide() {
		setContainerVisibility(View.INVISIBLE);
	}

}
