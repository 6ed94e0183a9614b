/*
 * Handles the toolbar delete button by reading the controller's selected state id. When the
 * matching list has at least one selected video, it shows a confirm dialog whose buttons go to
 * listeners that hold this object as their owner. With nothing selected, or with any id other than
 * 201 or 202, a click does nothing.
 */
package com.tormevex.ui;

import android.app.AlertDialog;
import android.view.View;

/**
 * 点击工具条的删除按钮事件监听类<br>
 * 有选中项时弹出确认框：缓存完成列表删除当前选中的所有项，<br>
 * 缓存列表取消当前选中的缓存任务。
 */
class DeleteClickListener implements View.OnClickListener {

    /**
     * Read by the four dialog listeners through their owner field.
     */
    final DownloadFragment fragment;

    DeleteClickListener(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int curState = fragment.getController().getSelectedId();
        // 201 and 202 are the ids that DownloadFragment.initController registers as
        // STATE_DOWNLOADING_LIST and STATE_DOWNLOADED_LIST.
        if (curState == 201) {
            if (fragment.downloadingList.countSelected() > 0) {
                new AlertDialog.Builder(fragment.getActivity())
                        .setTitle("删除确认")
                        .setMessage("取消缓存任务不会删除已经缓存完毕的视频，确定要取消吗？")
                        .setPositiveButton("不缓存了", new StopCachingListener(this))
                        .setNegativeButton("继续缓存", new ContinueCachingListener(this))
                        .show();
            }
        } else if (curState == 202) {
            if (fragment.downloadedList.countSelected() > 0) {
                new AlertDialog.Builder(fragment.getActivity())
                        .setTitle("删除确认")
                        .setMessage("删除缓存项会同时删除已经缓存的视频，确定要删除吗？")
                        .setPositiveButton("我要删除", new ConfirmDeleteListener(this))
                        .setNegativeButton("继续观看", new ContinueWatchingListener(this))
                        .show();
            }
        }
    }
}
