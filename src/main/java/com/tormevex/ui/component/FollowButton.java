/*
 * Finds the icon and label inside the given view once by their ids, so callers change both through
 * one object; both ids must exist in that view.
 */
package com.tormevex.ui.component;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Wraps a clickable follow view holding an icon and a label.
 */
public class FollowButton {
	private final View view;
	private final ImageView imageView;
	private final TextView textView;

	public FollowButton(View view, int imageViewId, int textViewId) {
		this.view = view;
		imageView = (ImageView) view.findViewById(imageViewId);
		textView = (TextView) view.findViewById(textViewId);
	}

	public View getView() {
		return view;
	}

	public void setImageResource(int resId) {
		imageView.setImageResource(resId);
	}

	public void setText(String text) {
		textView.setText(text);
	}
}
