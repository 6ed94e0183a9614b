/*
 * The toolbar's delete button asks for confirmation before anything is removed. The dialog's
 * positive button goes to DownloadedVideoConfirmDeleteListener and the negative one to
 * DeleteCancelListener; both receive this listener so they can reach the fragment.
 */
package com.tormevex.ui;

import android.app.AlertDialog;
import android.view.View;

class DownloadedVideoDeleteClickListener implements View.OnClickListener {
    final DownloadedVideoFragment fragment;

    DownloadedVideoDeleteClickListener(DownloadedVideoFragment downloadedvideoFragment) {
        fragment = downloadedvideoFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.getController().getSelectedId();

        new AlertDialog.Builder(fragment.getActivity())
                .setTitle("删除确认")
                .setMessage("删除缓存项会同时删除已下载的视频，确定要删除吗？")
                .setPositiveButton("我要删除", new DownloadedVideoConfirmDeleteListener(this))
                .setNegativeButton("继续观看", new DeleteCancelListener(this))
                .show();
    }
}
