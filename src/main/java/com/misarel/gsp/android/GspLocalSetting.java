/*
 * Reads and writes a single string in the private preferences file GspEngineCache; whatever the
 * method names say, the key is always installKey.
 */
package com.misarel.gsp.android;

import android.content.Context;

/**
 * Keeps the install key in the app's SharedPreferences.
 */
public class GspLocalSetting {
	static final String PREFS = "GspEngineCache";
	static final String INSTALL_KEY = "installKey";
	private static final GspLocalSetting instance = new GspLocalSetting();

	public static GspLocalSetting getInstance() {
		return instance;
	}

	/**
	 * The install key kept so far, null on the first start.
	 */
	public String getStringValueByKeyWithEngineSameCacheFile(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(INSTALL_KEY, null);
	}

	public void setStringValueByKeyWithEngineSameCacheFile(Context context, String value) {
		// commit writes synchronously, so a read that follows it sees the value, even through a
		// new application object.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(INSTALL_KEY, value).commit();
	}
}
