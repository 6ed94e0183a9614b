/*
 * Toolbar select-all: calls selectAllVideos on the list for the current id (201 downloading, 202
 * completed) and then refreshes that list's adapter so the rows redraw. Any other id, such as the
 * guide state, does nothing.
 */
package com.tormevex.ui;

import android.view.View;

class DownloadSelectAllClickListener implements View.OnClickListener {

    final DownloadFragment fragment;

    DownloadSelectAllClickListener(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int curState = fragment.getController().getSelectedId();
        if (curState == 201) {
            fragment.downloadingList.selectAllVideos();
            fragment.downloadingAdapter.notifyDataSetChanged();
        } else if (curState == 202) {
            fragment.downloadedList.selectAllVideos();
            fragment.downloadedAdapter.notifyDataSetChanged();
        }
    }
}
