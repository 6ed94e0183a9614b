/*
 * Empty-guide collection button: casts the fragment's activity to ActivityMain and scrolls its
 * pager smoothly to page 0. The cast throws ClassCastException if the fragment is hosted by
 * another activity type.
 */
package com.tormevex.ui;

import android.view.View;

import com.tormevex.log.Logger;

/**
 * 空缓存列表的时候，点击“去收藏”按钮的事件监听类
 */
class GotoCollectionClickListener implements View.OnClickListener {

    final DownloadFragment fragment;

    GotoCollectionClickListener(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 空缓存列表的时候，点击“去收藏”按钮，跳转到第一个fragment
     */
    @Override
    public void onClick(View v) {
        Logger.debug("FragmentDownload", "goto collection button clicked");
        ActivityMain mainActivity = (ActivityMain) fragment.getActivity();
        mainActivity.pager.setCurrentItem(0, true);
    }
}
