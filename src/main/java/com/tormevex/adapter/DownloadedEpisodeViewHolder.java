/*
 * Holds the child views of one downloaded-episode row, so DownloadedEpisodeAdapter can reuse them
 * from the view tag.
 */
package com.tormevex.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class DownloadedEpisodeViewHolder {
    public ImageView thumb;
    public TextView title;
    public TextView info;
    public TextView size;
    public TextView source;
    public TextView status;
    public CheckBox checkBox;
}
