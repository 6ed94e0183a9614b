/*
 * Positive-button handler of the completed-list delete dialog; it passes the owning fragment's
 * downloaded list to DownloadFragment.callDeleteSelected.
 */
package com.tormevex.ui;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {

    final DeleteClickListener owner;

    ConfirmDeleteListener(DeleteClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DownloadFragment.callDeleteSelected(owner.fragment, owner.fragment.downloadedList);
    }
}
