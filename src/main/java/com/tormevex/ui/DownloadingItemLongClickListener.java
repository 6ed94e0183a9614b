/*
 * Long press on a downloading row: calls deselect on every video in the downloading list, then
 * passes the downloading view and adapter to enableSelection.
 */
package com.tormevex.ui;

import android.view.View;
import android.widget.AdapterView;

import com.tormevex.data.Video;

/**
 * 缓存列表长点击项事件
 *
 */
class DownloadingItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final DownloadFragment fragment;

    DownloadingItemLongClickListener(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 清除所有项的选中状态，开启选择模式
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        for (Video video : fragment.downloadingList) {
            video.deselect();
        }
        fragment.enableSelection(fragment.downloadingListView, fragment.downloadingAdapter);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
