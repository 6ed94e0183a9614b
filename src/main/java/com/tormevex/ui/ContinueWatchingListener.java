/*
 * Negative-button handler of the completed-list delete dialog: it deletes nothing and only passes
 * the downloaded list view and adapter to disableSelection.
 */
package com.tormevex.ui;

import android.content.DialogInterface;

class ContinueWatchingListener implements DialogInterface.OnClickListener {

    final DeleteClickListener owner;

    ContinueWatchingListener(DeleteClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.fragment.disableSelection(owner.fragment.downloadedListView, owner.fragment.downloadedAdapter);
    }
}
