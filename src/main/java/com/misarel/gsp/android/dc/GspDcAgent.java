/*
 * Sends SDK-side DC events, using the url and game user id held by GspEnvironment and read at call
 * time.
 */
package com.misarel.gsp.android.dc;

import android.content.Context;

import com.misarel.android.utils.HttpUtil;
import com.misarel.android.utils.StringUtil;
import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.GspMetaInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's DC events, sent to the DC url that GspEnvironment got at init.
 */
public class GspDcAgent {
	/**
	 * Event 89: the player opened the app from the notification of taskId.
	 */
	public static void dcOnclickNotification_89(Context context, String taskId) {
		GspEnvironment environment = GspEnvironment.getInstance();
		String url = environment.getDcUrl();
		// Without a url from init, nothing is queued.
		if (StringUtil.isEmpty(url)) {
			return;
		}
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("event", "89");
		fields.put("taskId", taskId);
		fields.put("uuid", GspMetaInfo.getUuid());
		// Null until setGameUserId succeeds, and then sent as an empty value by HttpUtil.
		fields.put("userId", environment.getGameUserId());
		fields.put("package", context.getPackageName());
		// Queued on HttpUtil's single sender thread, so the call returns before the request is
		// made.
		HttpUtil.post(url, fields);
	}
}
