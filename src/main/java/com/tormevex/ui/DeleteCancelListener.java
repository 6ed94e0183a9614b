package com.tormevex.ui;

import android.content.DialogInterface;

/**
 * Cancelling the dialog also leaves selection mode, but the selected flags on the episodes stay as
 * they are.
 */
class DeleteCancelListener implements DialogInterface.OnClickListener {
    final DeleteClickListener2 parent;

    DeleteCancelListener(DeleteClickListener2 deleteclicklistener2) {
        parent = deleteclicklistener2;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        parent.fragment.disableSelection(parent.fragment.listView, parent.fragment.episodeAdapter);
    }
}
