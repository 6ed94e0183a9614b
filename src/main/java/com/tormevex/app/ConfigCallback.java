/*
 * Callback that receives the SiteConfig once a configuration load completes.
 */
package com.tormevex.app;

public interface ConfigCallback {
	
	public void onConfigLoaded(SiteConfig cfg);

}
