/*
 * Switches the detail video to the year picked from a popup menu, saves it, and replaces the
 * target site with the one resolved for that year before reloading or redrawing the detail.
 */
package com.tormevex.ui;

import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.tormevex.app.AppConfig;
import com.tormevex.data.Video;

import java.util.List;

/*package*/ class DetailYearMenuListener implements PopupMenu.OnMenuItemClickListener{
	
	final ActivityDetail activity;
	final Video video;
	
	/*package*/ DetailYearMenuListener(ActivityDetail activity, Video video){
		this.activity = activity;
		this.video = video;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Item ids start at 1, so id 3 selects year index 2.
		int index = item.getItemId() - 1;
		String year = video.getYearAt(index);
		// An empty year or the year already selected changes nothing; the click is consumed either
		// way.
		if(!TextUtils.isEmpty(year) && !video.getTargetYear().equals(year)){
			activity.setState(101);
			video.setTargetYear(year);
			AppConfig.saveYearForVideo(video.mBaiduId, year); // 保存选中的year
			video.setTargetSite(video.resolveTargetSite(year));
			List list = video.getEpisodeListForSite(video.resolveTargetSite(year));
			// Without episodes for the resolved site, the sites are cleared and the detail is
			// fetched again.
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
