/*
 * Handles taps on the downloading list. In edit mode a tap toggles the row checkbox and stores its
 * checked state in the video. Otherwise it opens the detail page through openDetailActivity,
 * tagged downloadingList.
 */
package com.tormevex.ui;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.tormevex.adapter.DownloadingViewHolder;
import com.tormevex.data.Video;
import com.tormevex.log.Logger;

/**
 * 下载列表点击项事件
 *
 */
class DownloadingItemClickListener implements AdapterView.OnItemClickListener {

    final DownloadFragment fragment;

    DownloadingItemClickListener(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        // The video comes from the AdapterView's adapter at this position, not from
        // downloadingList.
        Video video = (Video) adapter.getItem(position);

        if (fragment.downloadingAdapter.isEditMode()) {
            // The row tag must be a DownloadingViewHolder; the checkbox is toggled first and the
            // video's flag copies its new value.
            DownloadingViewHolder holder = (DownloadingViewHolder) view.getTag();
            holder.checkBox.toggle();
            video.setSelected(holder.checkBox.isChecked());

            String indicator = holder.checkBox.isChecked() ? "select" : "unselect";
            Logger.debug("FragmentDownload", fragment.getDisplayName() + ": " + indicator + " video [" + video.mTitle + "] " + indicator);
        } else {
            Logger.debug("FragmentDownload", "downloading list: video clicked: [" + video.mTitle + "]");
            fragment.openDetailActivity(video, "downloadingList");
        }
    }
}
