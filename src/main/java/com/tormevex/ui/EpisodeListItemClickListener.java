/*
 * Plays the tapped episode. The row position is resolved through the list's adapter and handed to
 * the fragment's playEpisode; unlike the downloaded list, there is no edit mode.
 */
package com.tormevex.ui;

import android.view.View;
import android.widget.AdapterView;

import com.tormevex.data.Episode;
import com.tormevex.log.Logger;

class EpisodeListItemClickListener implements AdapterView.OnItemClickListener {

    final EpisodeListFragment fragment;

    EpisodeListItemClickListener(EpisodeListFragment f) {
        fragment = f;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long it) {
        Episode episode = (Episode) parent.getAdapter().getItem(position);
        Logger.debug("FragmentEpisodeList", "select episode [" + episode.mSingleTitle + "][" + episode.mEpisode + "]");
        fragment.playEpisode(episode);
    }
}
