/*
 * Handles the delete dialog's negative button. Nothing is deleted; the owning fragment's list just
 * leaves selection mode through disableSelection.
 */
package com.tormevex.ui;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
    final DownloadedVideoDeleteClickListener parent;

    DeleteCancelListener(DownloadedVideoDeleteClickListener deleteClickListener) {
        parent = deleteClickListener;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        parent.fragment.disableSelection(parent.fragment.listView, parent.fragment.episodeAdapter);
    }
}
