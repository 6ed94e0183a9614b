/*
 * Handles taps on the completed list. In edit mode a tap flips the row's checkbox and copies its
 * new checked state into the video's selected flag. Otherwise it opens the downloaded-video page
 * through DownloadFragment.callOpenDownloadedVideo.
 */
package com.tormevex.ui;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.tormevex.adapter.DownloadedViewHolder;
import com.tormevex.data.Video;
import com.tormevex.log.Logger;

/**
 * 缓存完成列表点击项事件
 *
 */
class DownloadedItemClickListener implements AdapterView.OnItemClickListener {

    final DownloadFragment fragment;

    DownloadedItemClickListener(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        // The video is read from the AdapterView's adapter at this position, not from
        // downloadedList.
        Video video = (Video) adapter.getItem(position);

        if (fragment.downloadedAdapter.isEditMode()) {
            // The row tag must be a DownloadedViewHolder; the checkbox is toggled first and the
            // video flag follows it, so the two stay in step.
            DownloadedViewHolder holder = (DownloadedViewHolder) view.getTag();
            holder.checkBox.toggle();
            video.setSelected(holder.checkBox.isChecked());

            String indicator = holder.checkBox.isChecked() ? "selected" : "unselected";
            Logger.debug("FragmentDownload", fragment.getDisplayName() + ": " + "video [" + video.mTitle + "] " + indicator);
        } else {
            DownloadFragment.callOpenDownloadedVideo(fragment, video);
        }
    }
}
