package com.tormevex.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the grid tile's child views for EpisodeGridAdapter.
 */
class EpisodeViewHolder {
    public ImageView thumb;
    public TextView title;
    public TextView status;
    public ImageView marker;
}
