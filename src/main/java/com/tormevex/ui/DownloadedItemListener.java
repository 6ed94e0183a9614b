package com.tormevex.ui;

import com.tormevex.adapter.DownloadedAdapterListener;

/**
 * Implements no methods itself; it only holds the fragment for the adapter.
 */
class DownloadedItemListener implements DownloadedAdapterListener {

    final DownloadFragment fragment;

    DownloadedItemListener(DownloadFragment fragment) {
        this.fragment = fragment;
    }
}
