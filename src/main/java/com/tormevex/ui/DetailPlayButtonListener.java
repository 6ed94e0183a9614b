/*
 * Handles the detail play button in two steps: a click while another page is shown scrolls the
 * pager to page 1, and a click on page 1 plays the current episode.
 */
package com.tormevex.ui;

import android.view.View;

import com.tormevex.log.Logger;

/*package*/ class DetailPlayButtonListener implements View.OnClickListener{

	final ActivityDetail activity;

	/*package*/ DetailPlayButtonListener(ActivityDetail activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		Logger.debug("ActivityDetail", "play button clicked, current tab: "+activity.viewPager.getCurrentItem());
		if(activity.viewPager.getCurrentItem() != 1){
			activity.viewPager.setCurrentItem(1, true);
		}else{
			activity.playCurrentEpisode();
		}
	}

}
