/*
 * Page-change listener for ActivityMain: it moves tab statistics from the old fragment to the new
 * one, stores the tab index and refreshes the tab bar.
 */
package com.tormevex.ui;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.tormevex.log.Logger;
import com.tormevex.log.UMengStats;

class MainPageListener implements ViewPager.OnPageChangeListener {

	final ActivityMain main;

	MainPageListener(ActivityMain activity) {
	    main = activity;
	}

	@Override public void onPageSelected(int position) {
	    // Reads currentTab before it is overwritten, so the end event goes to the tab being left.
	    UMengStats.onTabEnd((Fragment) main.fragments.get(main.currentTab));
	    UMengStats.onTabStart((Fragment) main.fragments.get(position));
	    main.currentTab = position;
	    main.updateTabs(position);
	    Logger.debug("ActivityMain", "onPageSelected(): tab " + position + " selected");
	}

	@Override public void onPageScrolled(int argO, float arg1,
	        int arg2) {
	}

	@Override public void onPageScrollStateChanged(int state) {
	}
}
