/*
 * Builds each event as an ordered field map from shared static settings plus per-event fields,
 * then queues it on HttpUtil's sender. init, setPlatform and setStore may run at any time. Each
 * event reads them when it is built, so a change only reaches later events.
 */
package com.misarel.arda.dc;

import com.misarel.android.utils.HttpUtil;
import com.misarel.android.utils.StringUtil;
import com.misarel.gsp.android.GspMetaInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends the client's DC events. Each send POSTs one event to the DC url, off the main thread,
 * with the key, the platform and store set so far, and the device and app details. Without a url
 * nothing is sent.
 */
public class CanonDcSender {
	private static String url;
	private static String key;
	private static String platform;
	private static String store;

	public static void init(String dcUrl, String dcKey) {
		url = dcUrl;
		key = dcKey;
	}

	public static void setPlatform(String value) {
		platform = value;
	}

	public static void setStore(String value) {
		store = value;
	}

	public static void sendLoadTransferInfo(String step) {
		Map<String, String> fields = event("load_transfer");
		fields.put("step", step);
		send(fields);
	}

	public static void sendInstallInfo(String event, String info, String installPlatform) {
		Map<String, String> fields = event(event);
		fields.put("info", info);
		// put on an existing key keeps its place in the LinkedHashMap, so this replaces the shared
		// platform value for this one event only.
		fields.put("platform", installPlatform);
		send(fields);
	}

	public static void sendOfficialChannelInfo(String channel, String code) {
		Map<String, String> fields = event("official_channel");
		fields.put("channel", channel);
		fields.put("code", code);
		send(fields);
	}

	private static Map<String, String> event(String name) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("event", name);
		// key, platform and store stay null until set; HttpUtil sends null values as empty ones.
		fields.put("key", key);
		fields.put("platform", platform);
		fields.put("store", store);
		fields.put("uuid", GspMetaInfo.getUuid());
		fields.put("package", GspMetaInfo.getPackageName());
		fields.put("version", GspMetaInfo.getApkVersion());
		return fields;
	}

	private static void send(Map<String, String> fields) {
		// A null or empty url drops the event silently.
		if (!StringUtil.isEmpty(url)) {
			HttpUtil.post(url, fields);
		}
	}
}
