/*
 * Switches the detail video to the source site picked from a popup menu, saves the choice, then
 * either fetches the detail again or redraws it from episodes already held.
 */
package com.tormevex.ui;

import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.tormevex.app.AppConfig;
import com.tormevex.data.Video;

import java.util.List;

/*package*/ class DetailSourceMenuListener implements PopupMenu.OnMenuItemClickListener{
	
	final ActivityDetail activity;
	final Video video;
	
	/*package*/ DetailSourceMenuListener(ActivityDetail activity, Video video){
		this.activity = activity;
		this.video = video;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Menu item ids start at 1, so id 1 maps to site index 0.
		int index = item.getItemId() - 1;
		String site = video.getSiteAt(index);
		// An empty site or the one already selected changes nothing, yet the click is still
		// consumed.
		if(!TextUtils.isEmpty(site) && !video.getTargetSite().equals(site)){
			activity.setState(101);
			video.setTargetSite(site);
			AppConfig.saveSiteForVideo(video.mBaiduId, site);
			AppConfig.saveLastSite(site);
			List list = video.getEpisodeListForSite(site);
			// With no episodes held for the new site, the sites are cleared and the detail is
			// loaded again.
			if(list == null || list.isEmpty()){
				activity.clearSites();
				ActivityDetail.loadVideoDetail(activity, video);
			}else{
				ActivityDetail.applyVideoDetail(activity, video);
			}
		}
		return true;
	}

}
