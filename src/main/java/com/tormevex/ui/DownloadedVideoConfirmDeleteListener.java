/*
 * Handles the delete dialog's positive button by passing the fragment's whole episode list to
 * deleteEpisodes, which picks out and deletes only the episodes marked selected.
 */
package com.tormevex.ui;

import android.content.DialogInterface;

class DownloadedVideoConfirmDeleteListener implements DialogInterface.OnClickListener {
    final DownloadedVideoDeleteClickListener parent;

    DownloadedVideoConfirmDeleteListener(DownloadedVideoDeleteClickListener deleteClickListener) {
        parent = deleteClickListener;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        parent.fragment.deleteEpisodes(parent.fragment.episodes);
    }
}
