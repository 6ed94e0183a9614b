/*
 * Negative-button handler of the cancel-caching dialog: it cancels nothing and only passes the
 * downloading list view and adapter to disableSelection.
 */
package com.tormevex.ui;

import android.content.DialogInterface;

class ContinueCachingListener implements DialogInterface.OnClickListener {

    final DeleteClickListener owner;

    ContinueCachingListener(DeleteClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.fragment.disableSelection(owner.fragment.downloadingListView, owner.fragment.downloadingAdapter);
    }
}
