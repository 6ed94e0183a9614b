/*
 * Holds the child views of one downloaded-video row, so DownloadedAdapter can reuse them from the
 * row's tag.
 */
package com.tormevex.adapter;

import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class DownloadedViewHolder {
    public ImageView thumb;
    public TextView title;
    public TextView info1;
    public TextView info2;
    public ImageButton detailButton;
    public CheckBox checkBox;
}
