/*
 * Binds one button and one text view from a given layout by id and lets callers attach a click
 * handler to the button. Missing views are logged and later skipped, and a null listener is
 * ignored.
 */
package com.tormevex.ui.component;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tormevex.R;
import com.tormevex.log.Logger;

public class FollowEmptyGuideView extends MainStateView{

	public Button findButton;
	public TextView emptyText;
	
	public FollowEmptyGuideView(View layout) {
		super(layout);
		if (layout != null) {
			findButton = (Button)layout.findViewById(R.id.id_following_goto_find_button);
			emptyText = (TextView)layout.findViewById(R.id.id_following_empty_text_view);
			// Logs under the tag EmptyGuideView rather than this class's own name.
			if ((null == findButton) || (null == emptyText)) {
				Logger.warn("EmptyGuideView", "error: init failed: mButton["+findButton+"] mTextView["+emptyText+"]");
			}
		}
	}
	
	public void setFindListener(android.view.View.OnClickListener listener) {
		if ((null != findButton) && (null != listener)) {
			findButton.setOnClickListener(listener);
		}
	}
}
