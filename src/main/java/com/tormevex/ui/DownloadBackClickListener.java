/*
 * Toolbar back button: it passes the list view and adapter of the current tab to the fragment's
 * disableSelection, chosen by the controller's id (201 for downloading, 202 for completed). Any
 * other id does nothing.
 */
package com.tormevex.ui;

import android.view.View;

class DownloadBackClickListener implements View.OnClickListener {

    final DownloadFragment fragment;

    DownloadBackClickListener(DownloadFragment fragment) {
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
