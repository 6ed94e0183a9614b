/*
 * Handles taps on the downloaded-episode list in one of two ways. In edit mode a tap flips the
 * row's checkbox and copies its state onto the episode; otherwise the tapped episode starts
 * playing.
 */
package com.tormevex.ui;

import android.view.View;
import android.widget.AdapterView;

import com.tormevex.adapter.DownloadedEpisodeViewHolder;
import com.tormevex.app.AppManager;
import com.tormevex.data.Episode;
import com.tormevex.log.Logger;

class DownloadedVideoEpisodeClickListener implements AdapterView.OnItemClickListener {
    final DownloadedVideoFragment fragment;

    DownloadedVideoEpisodeClickListener(DownloadedVideoFragment downloadedVideoFragment) {
        fragment = downloadedVideoFragment;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l) {
        Episode episode = (Episode) adapterview.getAdapter().getItem(i);
        if (fragment.episodeAdapter.isEditMode()) {
            // The adapter stores a DownloadedEpisodeViewHolder as the tag of each row view.
            DownloadedEpisodeViewHolder episodeviewholder = (DownloadedEpisodeViewHolder) view.getTag();
            // The checkbox is toggled first and isChecked is read afterwards, so the episode's
            // flag always matches what the checkbox now shows.
            episodeviewholder.checkBox.toggle();
            episode.setSelected(episodeviewholder.checkBox.isChecked());

            String s;
            if (episodeviewholder.checkBox.isChecked()) {
                s = "select";
            } else {
                s = "unselect";
            }

            Logger.debug("FragmentDownloadedVideo", fragment.getDisplayName() + ": " + s + " episode [" + episode.mEpisode + "][" + episode.mSingleTitle + "]" + s);
        } else {
            Logger.debug("FragmentDownloadedVideo", fragment.getDisplayName() + ": clicked item: [" + episode.mEpisode + "][" + episode.mSingleTitle + "]");

            // The fragment's video is made the app-wide current video before playback starts. The
            // 1 passed below is the play mode.
            AppManager.getInstance().setCurrentVideo(fragment.video);
            fragment.playEpisodeWithMode(episode, 1);
        }
    }
}
