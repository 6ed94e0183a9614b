package com.tormevex.ui;

import android.view.View;

/**
 * Switches the main pager to the tapped tab.
 */
class MainTabClickListener implements View.OnClickListener {
    final ActivityMain main;
    final int index;

    MainTabClickListener(ActivityMain main, int index) {
        this.main = main;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // The true argument makes the pager scroll smoothly to the page instead of jumping there.
        main.pager.setCurrentItem(index, true);
    }
}
