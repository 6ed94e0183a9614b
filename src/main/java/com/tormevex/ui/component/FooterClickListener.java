/*
 * Forwards every click on the view it is attached to into the given XListView's onFooterClick.
 */
package com.tormevex.ui.component;

import android.view.View;

class FooterClickListener implements View.OnClickListener {
	final XListView list;

	FooterClickListener(XListView list) {
		this.list = list;
	}

	@Override
	public void onClick(View v) {
		list.onFooterClick();
	}
}
