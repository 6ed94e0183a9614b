package com.tormevex.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the grid tile's child views for EpisodeGridAdapter (thumb, title, status, marker) and the
 * row views of one episode item for EpisodeAdapter (thumb, title, info, status).
 */
class EpisodeViewHolder {
    public ImageView thumb;
    public TextView title;
    public TextView status;
    public ImageView marker;
    public TextView info;
}
