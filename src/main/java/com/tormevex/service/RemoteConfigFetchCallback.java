/*
 * Receives the remote site configuration once loaded and applies it to the app-wide AppConfig when
 * one is delivered; a null result is only logged.
 */
package com.tormevex.service;

import com.tormevex.app.AppConfig;
import com.tormevex.app.ConfigCallback;
import com.tormevex.app.SiteConfig;
import com.tormevex.log.Logger;

class RemoteConfigFetchCallback implements ConfigCallback {

	final WorkerMessageHandler handler;

	RemoteConfigFetchCallback(WorkerMessageHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onConfigLoaded(SiteConfig config) {
		Logger.debug("com.tormevex.android.HomeService", "fetch remote config ok");
		if (config != null)
			AppConfig.applyConfig(config);
	}
}
