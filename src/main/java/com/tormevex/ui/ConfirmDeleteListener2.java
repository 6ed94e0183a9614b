package com.tormevex.ui;

import android.content.DialogInterface;

/**
 * Passes the fragment's own episode list, so the list is changed in place by deleteEpisodes.
 */
class ConfirmDeleteListener2 implements DialogInterface.OnClickListener {
    final DeleteClickListener2 parent;

    ConfirmDeleteListener2(DeleteClickListener2 deleteclicklistener2) {
        parent = deleteclicklistener2;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        parent.fragment.deleteEpisodes(parent.fragment.episodes);
    }
}
