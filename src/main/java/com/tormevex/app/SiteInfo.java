/*
 * Holds one video site's key, display name and web-play flag. It is built either from a JSON
 * object with "site", "name" and "webplay" keys or from direct values. The auto-play flag never
 * comes from input: both constructors ask AppConfig.isAutoPlay for the given site.
 */
package com.tormevex.app;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SiteInfo {
	
	/*
	 {
	    	"name": "360影视",
	    	"site": "360",
	    	"webplay": "1"
	  	}
	 */
	
	private String site = "";
    private String name = "";
    private boolean webPlay = true;
    private boolean autoPlay = false;
   
    public SiteInfo(String json) throws JSONException{
	  	JSONObject o = new JSONObject(json);
	  	// getString throws JSONException when any of the three keys is missing, so a partial
	  	// object builds nothing.
	  	setSite(o.getString("site"));
	  	setName(o.getString("name"));
	  	setWebPlay(o.getString("webplay"));
	  	setAutoPlay(AppConfig.isAutoPlay(o.getString("site")));
    }
    
    public SiteInfo(String site, String name, boolean webplay) {
    	setSite(site);
    	setName(name);
    	setWebPlay(webplay);
    	setAutoPlay(AppConfig.isAutoPlay(site));
    }

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		// Null or empty input keeps the previous value, which starts as the empty string.
		if (!TextUtils.isEmpty(site))
			this.site = site;
	}

	public void setWebPlay(boolean webPlay) {
		this.webPlay = webPlay;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		if (!TextUtils.isEmpty(name))
			this.name = name;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	/**
	 * 0, 不是网页播放
	 * 1, 网页播放 
	 * @param webPlay
	 */
	public void setWebPlay(String webPlay) {
		// Null or empty keeps the current flag, which starts as true. Any value other than "1",
		// such as "0" or "2", sets false.
		if (!TextUtils.isEmpty(webPlay))
			this.webPlay = webPlay.equals("1");
	}

	public boolean isWebPlay() {
		return webPlay;
	}
	
	public boolean isAutoPlay() {
		return autoPlay;
	}

}
