/*
 * Toggles the selection of a tapped episode in the download grid and redraws the grid.
 */
package com.tormevex.ui;

import android.view.View;
import android.widget.AdapterView;

import com.tormevex.data.Episode;
import com.tormevex.log.Logger;

class EpisodeItemClickListener implements AdapterView.OnItemClickListener {

	final DetailDownloadFragment f;
	
	EpisodeItemClickListener(DetailDownloadFragment fragment) {
		this.f = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int pos, long id) {
		Episode episode = (Episode) a.getAdapter().getItem(pos);
		Logger.debug("FragmentDetailDownload", "select episode ["
				+ episode.mSingleTitle + "][" + episode.mEpisode + "]");
		// Does nothing when the fragment has no episodes.
		if (f.episodes != null) {
			// A downloaded episode is always deselected, so it is never left selected; any other
			// tap flips its selected flag.
			if (episode.isSelected() || episode.isDownloaded()) {
				episode.deselect();
			} else {
				episode.select();
			}
			f.episodeAdapter.notifyDataSetChanged();
		}
	}

}
