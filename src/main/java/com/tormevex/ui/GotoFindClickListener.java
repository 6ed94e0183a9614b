/*
 * Empty-guide find button: casts the fragment's activity to ActivityMain and scrolls its pager
 * smoothly to page 1. The cast throws ClassCastException if the fragment is hosted by another
 * activity type.
 */
package com.tormevex.ui;

import android.view.View;

import com.tormevex.log.Logger;

/**
 * 空缓存列表的时候，点击“去发现”按钮的事件监听类<br>
 */
class GotoFindClickListener implements View.OnClickListener {

    final DownloadFragment fragment;

    GotoFindClickListener(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 空缓存列表的时候，点击“去发现”按钮，跳转到第二个fragment
     */
    @Override
    public void onClick(View v) {
        Logger.debug("FragmentDownload", "goto find button clicked");
        ActivityMain mainActivity = (ActivityMain) fragment.getActivity();
        mainActivity.pager.setCurrentItem(1, true);
    }
}
