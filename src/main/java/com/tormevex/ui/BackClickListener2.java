package com.tormevex.ui;

import android.view.View;

class BackClickListener2 implements View.OnClickListener {

    final DownloadFragment fragment;

    BackClickListener2(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int curState = fragment.getController().getSelectedId();
        if (curState == 201) {
            fragment.disableSelection(fragment.downloadingListView, fragment.downloadingAdapter);
        } else if (curState == 202) {
            fragment.disableSelection(fragment.downloadedListView, fragment.downloadedAdapter);
        }
    }
}
