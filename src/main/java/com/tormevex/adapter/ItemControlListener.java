package com.tormevex.adapter;

import android.view.View;

/**
 * Receives the row position and the pressed control view when a DownloadingAdapter row's control
 * is clicked.
 */
public interface ItemControlListener {

    void onControlClick(int position, View v);
}
