/*
 * Wraps an inflated layout holding two buttons and a text view, looking each one up by id once in
 * the constructor and exposing them as public fields. The listener setters do nothing when the
 * button was not found or the listener is null, so callers can attach handlers without checking
 * the layout first.
 */
package com.tormevex.ui.component;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tormevex.R;
import com.tormevex.log.Logger;

public class EmptyGuideView extends MainStateView{

	public Button findButton;
	public Button followButton;
	public TextView emptyText;
	
	public EmptyGuideView(View layout) {
		super(layout);
		if (layout != null) {
			findButton = (Button)layout.findViewById(R.id.id_button_goto_find);
			followButton = (Button)layout.findViewById(R.id.id_button_goto_follow);
			emptyText = (TextView)layout.findViewById(R.id.id_text_empty_guide);
			// A missing id only produces a warning; the field stays null and later setters skip
			// it.
			if ((null == findButton) || (null == followButton) || (null == emptyText)) {
				Logger.warn("EmptyDownloadGuideView", "error: init failed: mButton1["+findButton+"] mButton2["+followButton+ "] mTextView["+emptyText+"]");
			}
		}
	}
	
	public void setFindListener(android.view.View.OnClickListener listener) {
		if ((null != findButton) && (null != listener)) {
			findButton.setOnClickListener(listener);
		}
	}
	
	public void setFollowListener(android.view.View.OnClickListener listener) {
		if ((null != followButton) && (null != listener)) {
			followButton.setOnClickListener(listener);
		}
	}
}
