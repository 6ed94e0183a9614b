/*
 * A long press clears every episode's selection and switches the list into selection mode, so each
 * edit session starts with nothing checked.
 */
package com.tormevex.ui;

import android.view.View;
import android.widget.AdapterView;

import com.tormevex.data.Episode;
import com.tormevex.log.Logger;

import java.util.Iterator;

class EpisodeItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final DownloadedVideoFragment fragment;

    EpisodeItemLongClickListener(DownloadedVideoFragment downloadedvideoFragment) {
        fragment = downloadedvideoFragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView adapterview, View view, int i, long l) {
        Episode episode = (Episode) adapterview.getAdapter().getItem(i);
        Logger.debug("FragmentDownloadedVideo", fragment.getDisplayName() + ": long clicked item: [" + episode.mEpisode + "][" + episode.mSingleTitle + "]");

        // Works like a while loop over all episodes. The pressed item is left unselected as well.
        Iterator iterator = fragment.episodes.iterator();
        do {
            if (!iterator.hasNext()) break;
            Episode episode1 = (Episode) iterator.next();
            episode1.deselect();
        } while (true);

        fragment.enableSelection(fragment.listView, fragment.episodeAdapter);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

}
