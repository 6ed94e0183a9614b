package com.tormevex.ui;

import android.view.View;

/**
 * Starts a search with the search bar's text when its search button is tapped.
 */
class SearchButtonClickListener implements View.OnClickListener {
    final MainActivity activity;

    SearchButtonClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The tapped view is unused; all search work is left to the activity.
        activity.onSearchClick();
    }
}
