/*
 * Holds one video row's views so a recycled row is bound without looking them up again.
 */
package com.tormevex.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.ui.component.FollowButton;

public class VideoViewHolder {
	public ImageView thumbnail;
	public TextView title;
	public TextView info;
	public ImageView updateIcon;
	public FollowButton followButton;
	public ImageView detailButton;
	public CheckBox checkBox;
}
