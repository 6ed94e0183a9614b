/*
 * Toggles every episode of the download grid between selected and unselected, using the fragment's
 * allSelected flag to choose the direction and swapping the button label to match.
 */
package com.tormevex.ui;

import android.view.View;
import android.widget.Button;

import com.tormevex.R;
import com.tormevex.log.Logger;

class SelectAllClickListener implements View.OnClickListener {

	final DetailDownloadFragment f;
	final Button button;

	SelectAllClickListener(DetailDownloadFragment fragment, Button b) {
		this.f = fragment;
		this.button = b;
	}

	@Override
	public void onClick(View v) {
		// With no episodes the click changes nothing, not even the label.
		if (f.episodes != null) {
			if (!f.allSelected) {
				Logger.debug("FragmentDetailDownload",
						"select all button clicked");
				button.setText(f.getString(R.string.abc_unselect_all));
				f.episodes.selectAll();
				f.allSelected = true;
			} else {
				Logger.debug("FragmentDetailDownload",
						"unselect all button clicked");
				button.setText(f.getString(R.string.abc_select_all));
				f.episodes.deselectAll();
				f.allSelected = false;
			}
			f.episodeAdapter.notifyDataSetChanged();
		}
	}

}
