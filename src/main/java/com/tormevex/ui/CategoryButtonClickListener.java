/*
 * Tapping the category tab requests state 202, which FindFragment registers as STATE_MAIN_CATEGORY
 * and handles in onSelected through showCategoryTab.
 */
package com.tormevex.ui;

import android.view.View;

import com.tormevex.log.Logger;

class CategoryButtonClickListener implements View.OnClickListener {

    final FindFragment fragment;

    CategoryButtonClickListener(FindFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View view) {
        Logger.debug("FragmentFind", "category button clicked");
        fragment.requestLoad(202);
    }
}
