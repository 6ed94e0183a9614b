/*
 * Handles the button on the empty follow-list guide by switching the host activity's pager to page
 * 1 with a smooth scroll. The fragment must be attached to an ActivityMain, or the cast fails.
 */
package com.tormevex.ui;

import android.view.View;

import com.tormevex.log.Logger;

class FollowEmptyGuideClickListener implements View.OnClickListener {
    final FollowFragment fragment;

    FollowEmptyGuideClickListener(FollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Logger.debug("FragmentFollow", "goto find button clicked");
        ActivityMain activity = (ActivityMain) fragment.getActivity();
        activity.pager.setCurrentItem(1, true);
    }
}
