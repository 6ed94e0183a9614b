package com.tormevex.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the row views of one episode item.
 */
class EpisodeViewHolder {
	public ImageView thumbnail;
	public TextView title;
	public TextView info;
	public TextView status;
}
