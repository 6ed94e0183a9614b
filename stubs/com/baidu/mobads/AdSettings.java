// Stand-in for the Baidu Mobads SDK (com.baidu.mobads.AdSettings), which is not served: settings are kept, not used.
package com.baidu.mobads;

public class AdSettings {

	public enum Sex {
		MALE, FEMALE
	}

	static String[] keys;
	static Sex sex;

	public static void setKey(String[] k) {
		keys = k;
	}

	public static void setSex(Sex s) {
		sex = s;
	}
}
