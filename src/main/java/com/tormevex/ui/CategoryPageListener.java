/*
 * Page-change listener for ActivityCategory that ends tab statistics on the old fragment, starts
 * them on the new one, and records the selected tab.
 */
package com.tormevex.ui;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.tormevex.log.Logger;
import com.tormevex.log.UMengStats;

class CategoryPageListener implements ViewPager.OnPageChangeListener {
	final ActivityCategory categoryActivity;

	CategoryPageListener(ActivityCategory activity) {
	    categoryActivity = activity;
	}

	@Override public void onPageSelected(int position) {
	    // The old tab must be read before currentTab is overwritten, so that the end event goes to
	    // the previous fragment.
	    UMengStats.onTabEnd((Fragment) categoryActivity.fragments.get(categoryActivity.currentTab));
	    UMengStats.onTabStart((Fragment) categoryActivity.fragments.get(position));
	    categoryActivity.currentTab = position;
	    Logger.debug("ActivityCategory", "onPageSelected(): tab " + position + " selected");
	}

	@Override public void onPageScrolled
	        (int argO, float arg1, int arg2) {
	}

	@Override public void onPageScrollStateChanged(int state) {
	}
}
