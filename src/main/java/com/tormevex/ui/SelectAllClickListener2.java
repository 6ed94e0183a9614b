package com.tormevex.ui;

import android.view.View;

class SelectAllClickListener2 implements View.OnClickListener {

    final DownloadFragment fragment;

    SelectAllClickListener2(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int curState = fragment.getController().getSelectedId();
        if (curState == 201) {
            fragment.downloadingList.pauseAllVideos();
            fragment.downloadingAdapter.notifyDataSetChanged();
        } else if (curState == 202) {
            fragment.downloadedList.pauseAllVideos();
            fragment.downloadedAdapter.notifyDataSetChanged();
        }
    }
}
