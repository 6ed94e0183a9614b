/*
 * Holds the child views of one downloading-video row, including its progress bar and control
 * button, so DownloadingAdapter can reuse them.
 */
package com.tormevex.adapter;

import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DownloadingViewHolder {
    public ImageView thumb;
    public TextView title;
    public TextView info1;
    public TextView info2;
    public ProgressBar progressBar;
    public ImageButton controlButton;
    public CheckBox checkBox;
}
