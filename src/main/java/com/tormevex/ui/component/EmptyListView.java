/*
 * Looks up a refresh button and a message text view in the given layout and lets callers attach a
 * click handler or change the message. Each setter is skipped when its view was not found, and a
 * null listener leaves any earlier one in place.
 */
package com.tormevex.ui.component;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tormevex.R;
import com.tormevex.log.Logger;

public class EmptyListView extends MainStateView {

	public TextView emptyText;
	public Button  refreshButton;
	
	public EmptyListView(View layout) {
		super(layout);
		if (layout != null) {
			refreshButton = (Button)layout.findViewById(R.id.id_button_refresh);
			emptyText = (TextView)layout.findViewById(R.id.id_text_list_empty);
			// A missing view is logged, not thrown, so a bad layout does not stop construction.
			if ((null == refreshButton) || (null == emptyText)) {
				Logger.warn("EmptyListView", "error: init failed: mButton["+refreshButton+"] mTextView["+emptyText+"]");
			}
		}
	}
	
	public void setRefreshListener(android.view.View.OnClickListener listener) {
		if ((null != refreshButton) && (null != listener)) {
			refreshButton.setOnClickListener(listener);
		}
	}
	
	public void setEmptyText(String text) {
		if (null != emptyText) {
			emptyText.setText(text);
		}
	}
}
