/*
 * A pull-down on the downloaded-episode list reloads it through refreshEpisodeList. onLoadMore is
 * empty because that list disables pull-to-load.
 */
package com.tormevex.ui;

import com.tormevex.log.Logger;
import com.tormevex.ui.component.XListViewListener;

class RefreshListener implements XListViewListener {
    final DownloadedVideoFragment fragment;

    RefreshListener(DownloadedVideoFragment downloadedvideoFragment) {
        fragment = downloadedvideoFragment;
    }

    @Override
    public void onRefresh()
    {
        Logger.debug("FragmentDownloadedVideo", fragment.getDisplayName() + ": onRefresh()");
        fragment.refreshEpisodeList();
    }

    @Override
    public void onLoadMore() {
    }
}
