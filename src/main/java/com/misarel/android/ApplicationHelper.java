/*
 * Installs a crash logger in front of whatever default uncaught-exception handler already exists,
 * and reports the app's start to a CI server. A crash writes one file, then always hands the
 * throwable on. The CI report is queued on HttpUtil's single sender thread, so it leaves after any
 * post queued before it.
 */
package com.misarel.android;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.misarel.android.utils.HttpUtil;
import com.misarel.gsp.android.GspMetaInfo;

import java.io.File;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

public class ApplicationHelper {
	static final String LOG_TAG = ApplicationHelper.class.getName();

	/**
	 * Installs the default uncaught-exception handler: a crash writes its stack trace to a file in
	 * GspMetaInfo.getCrashLogDir(), then goes on to the handler that was there before.
	 */
	public static void initJavaCrashHandler(Application application) {
		// Read before the new handler is set, so the chain ends at the earlier handler instead of
		// looping back to itself.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				try {
					File dir = new File(GspMetaInfo.getCrashLogDir());
					dir.mkdirs();
					PrintWriter writer = new PrintWriter(new File(dir, "crash-" + System.currentTimeMillis() + ".log"));
					ex.printStackTrace(writer);
					writer.close();
				} catch (Exception e) {
					Log.e(LOG_TAG, "Unable to write crash log", e);
				}
				// Reached even when the log could not be written, so the earlier handler always
				// runs; null means nothing follows the log.
				if (previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		});
	}

	/**
	 * Reports this client's start (package, version, device uuid) to the CI server at url.
	 */
	public static void startCiService(Context context, String url) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("package", context.getPackageName());
		fields.put("version", GspMetaInfo.getApkVersion());
		fields.put("uuid", GspMetaInfo.getUuid());
		HttpUtil.post(url, fields);
	}
}
