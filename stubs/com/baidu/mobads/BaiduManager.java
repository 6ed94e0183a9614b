// Stand-in for the Baidu Mobads SDK (com.baidu.mobads.BaiduManager), which is not served: init does nothing.
package com.baidu.mobads;

import android.content.Context;

public class BaiduManager {

	public static void init(Context ctx) {
	}
}
