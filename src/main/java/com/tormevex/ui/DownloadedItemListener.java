package com.tormevex.ui;

import android.view.View;

import com.tormevex.adapter.ItemButtonListener;
import com.tormevex.data.Video;

/**
 * Opens the detail page of the downloaded video whose detail button was tapped.
 */
class DownloadedItemListener implements ItemButtonListener {

    final DownloadFragment fragment;

    DownloadedItemListener(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemButtonClick(int position, View v) {
        fragment.openDetailActivity(fragment.downloadedList.get(position), "downloadedList");
    }
}
