/*
 * Downloading tab button: asks the fragment to load state 201, the id registered as
 * STATE_DOWNLOADING_LIST, whatever tab is shown now.
 */
package com.tormevex.ui;

import android.view.View;

import com.tormevex.log.Logger;

/**
 * 缓存列表头部的正在缓存按钮的事件监听类
 */
class DownloadingTabClickListener implements View.OnClickListener {

    final DownloadFragment fragment;

    DownloadingTabClickListener(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Logger.debug("FragmentDownload", "downloading button clicked");
        fragment.requestLoad(201);
    }
}
