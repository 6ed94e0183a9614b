/*
 * Completed tab button: asks the fragment to load state 202, the id registered as
 * STATE_DOWNLOADED_LIST, whatever tab is shown now.
 */
package com.tormevex.ui;

import android.view.View;

import com.tormevex.log.Logger;

/**
 * 缓存列表头部的缓存完成按钮的事件监听类<br>
 * 点击的时候发出切换到显示缓存完成列表的请求
 */
class DownloadedTabClickListener implements View.OnClickListener {

    final DownloadFragment fragment;

    DownloadedTabClickListener(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Logger.debug("FragmentDownload", "downloaded button clicked");
        fragment.requestLoad(202);
    }
}
