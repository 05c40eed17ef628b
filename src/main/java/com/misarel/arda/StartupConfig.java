/*
 * Holds the app's startup flags and URLs, read from the StartupConfig.plist asset into static
 * fields by init and exposed through static getters. init has to run before any getter is read;
 * MainApplication.onCreate calls it before handing the DC URL and key to CanonDcSender. Before
 * init, or for keys it never reached, booleans read false and strings read null.
 */
package com.misarel.arda;

import android.content.Context;
import android.util.Log;

import com.misarel.android.PlistDictionary;

public class StartupConfig {
	public static void init(Context context) {
		// Keys are read one after another, so if one throws, the fields set before it keep their
		// new values and the rest keep their earlier ones.
		try {
			PlistDictionary dict = PlistDictionary.mapFromAssetsFile(context, "StartupConfig.plist");
			LocalDevelopMode = dict.getBool("LocalDevelopMode");
			DisplayFps = dict.getBool("DisplayFps");
			ResolutionPolicy = dict.getString("ResolutionPolicy");
			ExternalLibLoaderEnabled = dict.getBool("ExternalLibLoaderEnabled");
			LogServiceEnabled = dict.getBool("LogServiceEnabled");
			LogUploadUrl = dict.getString("LogUploadUrl");
			CIServiceEnabled = dict.getBool("CIServiceEnabled");
			CIServiceUrl = dict.getString("CIServiceUrl");
			DcUrl = dict.getString("DcUrl");
			DcUniqueKey = dict.getString("DcUniqueKey");
			StaticSettingsUrl = dict.getString("StaticSettingsUrl");
			LuaDebugEnable = dict.getBool("LuaDebugEnable");
			LuaDebugIdeIp = dict.getString("LuaDebugIdeIp");
			PlatFormDebugMode = dict.getBool("PlatFormDebugMode");
			gameDomain = dict.getString("gameDomain");
			releaseVersion = dict.getString("releaseVersion");
		}
		catch (Exception ex) {
			Log.e("StartupConfig", "Unable to parse StartupConfig.plist", ex);
		}
	}
	
	public static boolean isExternalLibLoaderEnabled() {
		return ExternalLibLoaderEnabled;
	}
	
	public static boolean isLocalDevelopMode() {
		return LocalDevelopMode;
	}
	
	public static boolean isDisplayFps() {
		return DisplayFps;
	}
	
	public static String getResolutionPolicy() {
		return ResolutionPolicy;
	}
	
	public static boolean isLogServiceEnabled() {
		return LogServiceEnabled;
	}
	
	public static String getLogUploadUrl() {
		return LogUploadUrl;
	}
	
	public static boolean isCIServiceEnabled() {
		return CIServiceEnabled;
	}
	
	public static String getCIServiceUrl() {
		return CIServiceUrl;
	}
	
	/**
	 * Read by MainApplication.onCreate for CanonDcSender.init, which runs right after init.
	 */
	public static String getDcUrl() {
		return DcUrl;
	}
	
	/**
	 * Passed along with getDcUrl to CanonDcSender.init.
	 */
	public static String getDcUniqueKey() {
		return DcUniqueKey;
	}
	
	public static String getStaticSettingsUrl() {
		return StaticSettingsUrl;
	}

	public static boolean isLuaDebugEnable(){
		return LuaDebugEnable;
	}

	public static String getLuaDebugIdeIp(){
		return LuaDebugIdeIp;
	}

	public static boolean isPlatFormDebugMode() {
		return PlatFormDebugMode;
	}
	public static String getGameDomain() {
		return gameDomain;
	}

	public static String getReleaseVersion() {
		return releaseVersion;
	}

	
	/**
	 * All these fields are written only in init; they are plain statics with no synchronization,
	 * so they should be read after init has returned on the same thread.
	 */
	private static boolean LocalDevelopMode;
	private static boolean DisplayFps;
	private static String ResolutionPolicy;
	private static boolean ExternalLibLoaderEnabled;
	private static boolean LogServiceEnabled;
	private static String LogUploadUrl;
	private static boolean CIServiceEnabled;
	private static String CIServiceUrl;
	private static String DcUrl;
	private static String DcUniqueKey;
	private static String StaticSettingsUrl;
	private static boolean LuaDebugEnable;
	private static String LuaDebugIdeIp;
	private static boolean PlatFormDebugMode;
	private static String gameDomain;
	private static String releaseVersion;
}
