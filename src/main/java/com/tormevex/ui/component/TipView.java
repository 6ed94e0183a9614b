/*
 * Binds an arrow image and a tip text view from a given layout by id, logging a warning if either
 * is missing, and lets callers replace the tip text. setTip does nothing when the text view was
 * not found.
 */
package com.tormevex.ui.component;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.R;
import com.tormevex.log.Logger;

public class TipView extends MainStateView{

	public ImageView arrowView;
	public TextView tipText;
	
	public TipView(View layout) {		
		super(layout);
		if (layout != null) {
			arrowView = (ImageView) layout.findViewById(R.id.id_arrow_down);
			tipText = (TextView) layout.findViewById(R.id.id_text_tip);
			if (null == arrowView || null == tipText) {
				Logger.warn("TipView", "error: init failed: mImageView["
						+ arrowView + "] mTextView[" + tipText+"]");
			}
		}
	}
	
	public void setTip(String text) {
		if (null != tipText) {
			tipText.setText(text);
		}
	}
}
