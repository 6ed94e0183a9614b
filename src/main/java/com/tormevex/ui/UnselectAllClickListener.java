/*
 * Toolbar unselect-all: for id 201 or 202 it calls deselectAllVideos on the matching list and
 * refreshes that adapter so the checkboxes redraw. Other ids, such as the empty guide 104, change
 * nothing.
 */
package com.tormevex.ui;

import android.view.View;

/**
 * 点击工具条的“全不选”按钮的事件监听类<br>
 * 取消当前列表所有项的选中状态，刷新列表
 */
class UnselectAllClickListener implements View.OnClickListener {

    final DownloadFragment fragment;

    UnselectAllClickListener(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int curState = fragment.getController().getSelectedId();
        if (curState == 201) {
            fragment.downloadingList.deselectAllVideos();
            fragment.downloadingAdapter.notifyDataSetChanged();
        } else if (curState == 202) {
            fragment.downloadedList.deselectAllVideos();
            fragment.downloadedAdapter.notifyDataSetChanged();
        }
    }
}
