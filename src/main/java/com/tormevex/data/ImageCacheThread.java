/*
 * A background thread that empties the image loader's memory cache and then its disc cache when
 * run.
 */
package com.tormevex.data;

import com.nostra13.universalimageloader.core.ImageLoader;

final class ImageCacheThread extends Thread {
	@Override
	public void run() {
  		ImageLoader imgLoader = ImageLoader.getInstance();
  		imgLoader.clearMemoryCache();
  		imgLoader.clearDiscCache();

	}
}
