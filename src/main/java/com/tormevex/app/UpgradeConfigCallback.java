package com.tormevex.app;

/**
 * Answers an upgrade check from the client part of a freshly fetched config.
 */
final class UpgradeConfigCallback implements ConfigCallback {

	final UpdateCallback callback;

	UpgradeConfigCallback(UpdateCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onConfigLoaded(SiteConfig cfg) {
		// Null marks a failed fetch. Nothing is applied here either way.
		if (cfg == null) {
			callback.onCheckFailed();
		} else {
			callback.onUpdateAvailable(cfg.getClientConfig());
		}
	}

}
