/*
 * Supplies IGspAppInfo from the app's startup configuration, looked up at each call.
 */
package com.misarel.arda;

/**
 * The default settings: the SDK sends its DC events to the DC url of StartupConfig.plist.
 */
public class GspAppInfo implements IGspAppInfo {
	@Override
	public String getDcUrl() {
		return StartupConfig.getDcUrl();
	}
}
