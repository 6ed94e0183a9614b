/*
 * Positive button of the cancel-caching dialog: passes the fragment's downloading list to
 * callCancelSelectedDownloads, which cancels the selected videos and cleans up their files.
 */
package com.tormevex.ui;

import android.content.DialogInterface;

class StopCachingListener implements DialogInterface.OnClickListener {

    final DeleteClickListener owner;

    StopCachingListener(DeleteClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DownloadFragment.callCancelSelectedDownloads(owner.fragment, owner.fragment.downloadingList);
    }
}
