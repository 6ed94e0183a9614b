/*
 * Handles the control button on each downloading row. A paused or failed video restarts through
 * DownloadCenter only when Wi-Fi is on; otherwise a dialog with a single OK button explains why.
 * Any other video is stopped. Either way the adapter refreshes so the row redraws, and clicks from
 * views with other ids are ignored.
 */
package com.tormevex.ui;

import android.app.AlertDialog;
import android.view.View;

import com.tormevex.R;
import com.tormevex.adapter.ItemControlListener;
import com.tormevex.app.AppManager;
import com.tormevex.data.DownloadCenter;
import com.tormevex.data.Video;
import com.tormevex.log.Logger;

/**
 * 缓存列表项的控制按钮事件
 *
 */
class DownloadingControlListener implements ItemControlListener {

    final DownloadFragment fragment;

    DownloadingControlListener(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onControlClick(int position, View v) {
        // The position indexes downloadingList directly, so it must match the adapter's row order.
        Video video = fragment.downloadingList.get(position);
        switch (v.getId()) {
            case R.id.id_button_control:
                if (video.isPaused() || video.isError()) {
                    Logger.debug("FragmentDownload", "downloading list: download continued: [" + video.mTitle + "]");
                    // Example: for a paused video with Wi-Fi off, only the dialog appears; the
                    // video stays paused and the adapter still refreshes.
                    if (AppManager.isWifiEnabled()) {
                        DownloadCenter.getInstance().startDownload(video);
                    } else {
                        new AlertDialog.Builder(fragment.getActivity())
                                .setTitle("视频缓存")
                                .setMessage(fragment.getString(R.string.error_only_wifi_download))
                                .setPositiveButton(fragment.getString(R.string.abc_ok), null)
                                .show();
                    }
                } else {
                    Logger.debug("FragmentDownload", "downloading list: download stopped: [" + video.mTitle + "]");
                    DownloadCenter.getInstance().stopDownload(video);
                }
                fragment.downloadingAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }
}
