/*
 * Download button handler for ActivityDetail: the first click scrolls to page 1, and a click while
 * already on page 1 opens the download selection.
 */
package com.tormevex.ui;

import android.view.View;

import com.tormevex.log.Logger;

class DetailDownloadButtonListener
        implements View.OnClickListener {
	final ActivityDetail detail;
	
	DetailDownloadButtonListener(ActivityDetail activity) {
		detail = activity;
	}
	
	@Override
	public void onClick(View v) {
	    Logger.debug("ActivityDetail",
	            "download button clicked, current tab: "
	                    + detail.viewPager.getCurrentItem());
	    // Any page other than 1 is scrolled to page 1 with animation, and the selection is not
	    // shown yet.
	    if (detail.viewPager.getCurrentItem() != 1) {
	      detail.viewPager.setCurrentItem(1, true);
	    } else {
	      detail.showDownloadSelection();
	    }
	}
}
