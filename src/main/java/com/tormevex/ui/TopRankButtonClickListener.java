package com.tormevex.ui;

import android.view.View;

import com.tormevex.log.Logger;

/**
 * Changes to state 201; onSelected then handles the tab styling.
 */
class TopRankButtonClickListener implements View.OnClickListener {

    final FindFragment fragment;

    TopRankButtonClickListener(FindFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View view) {
        Logger.debug("FragmentFind", "top-rank button clicked");
        fragment.requestLoad(201);
    }
}
