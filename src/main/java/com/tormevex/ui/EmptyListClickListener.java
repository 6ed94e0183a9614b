/*
 * Makes the empty-list view's button call the fragment's refreshList, which does nothing unless a
 * subclass overrides it.
 */
package com.tormevex.ui;

import android.view.View;

import com.tormevex.log.Logger;

class EmptyListClickListener implements View.OnClickListener {

	final CommonFragment f;
	
	EmptyListClickListener(CommonFragment fragment) {
		this.f = fragment;
	}

	@Override
	public void onClick(View v) {
		Logger.debug(f.logTag, "empty list view button clicked -> refresh list");
		f.refreshList();
	}

}
