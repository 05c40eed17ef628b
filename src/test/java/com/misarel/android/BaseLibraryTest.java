/*
 * Checks the base library against real I/O under Robolectric. The crash handler writes an actual
 * file, and HTTP requests go to an in-process LoopbackServer, whose next() blocks until the single
 * sender thread has delivered them. Tests that touch process-wide state, such as the default
 * uncaught-exception handler and the proxy system properties, restore it in finally blocks so
 * later tests start clean.
 */
package com.misarel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.misarel.android.utils.HttpUtil;
import com.misarel.arda.LoopbackServer;
import com.misarel.gsp.android.GspMetaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BaseLibraryTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void uncaughtExceptionLeavesItsStackTraceInTheCrashLogDirAndGoesOn() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		AtomicReference<Throwable> handedOn = new AtomicReference<>();
		// Set before initJavaCrashHandler, so it becomes the earlier handler that the new one
		// chains to, which lets the test see the hand-off.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.set(ex));
		try {
			ApplicationHelper.initJavaCrashHandler(app);
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("boom in game thread");
			});
			crashing.start();
			// The uncaught-exception handler runs on the dying thread before that thread ends, so
			// after join the log file exists and handedOn is set.
			crashing.join();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		File[] logs = new File(GspMetaInfo.getCrashLogDir()).listFiles();
		// Assumes the crash log folder started empty.
		assertEquals(1, logs.length);
		String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
		assertTrue(log, log.contains("IllegalStateException: boom in game thread"));
		// The throwing lambda lives in this class, so the trace names it.
		assertTrue(log, log.contains("at com.misarel.android.BaseLibraryTest"));
		assertEquals("boom in game thread", handedOn.get().getMessage());
	}

	@Test
	public void ciServiceReportsThisClientsStart() throws Exception {
		LoopbackServer ci = new LoopbackServer();
		try {
			ApplicationHelper.startCiService(app, ci.url("/ci"));
			Map<String, String> report = ci.next();
			assertEquals("/ci", report.get("path"));
			assertEquals("com.misarel.arda", report.get("package"));
			assertEquals("1.0", report.get("version"));
			assertEquals(GspMetaInfo.getUuid(), report.get("uuid"));
		} finally {
			ci.stop();
		}
	}

	@Test
	public void postsGoThroughTheSystemProxyWhenOneIsSet() throws Exception {
		LoopbackServer proxy = new LoopbackServer();
		try {
			System.setProperty("http.proxyHost", "localhost");
			System.setProperty("http.proxyPort", String.valueOf(proxy.port()));
			HttpUtil.initProxyInfo();
			// The .invalid host cannot resolve. The request can only arrive because it goes to the
			// proxy, which receives the full URL as its request path.
			HttpUtil.post("http://dc.example.invalid/dc", Collections.singletonMap("event", "x"));
			Map<String, String> request = proxy.next();
			while (!"x".equals(request.get("event"))) {
				request = proxy.next(); // the app start's own DC events may still have been queued
			}
			assertEquals("http://dc.example.invalid/dc", request.get("path"));
			assertEquals("x", request.get("event"));
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			// Re-read with the properties cleared, so later posts in this run go direct again.
			HttpUtil.initProxyInfo();
			proxy.stop();
		}
	}

	@Test
	public void plistReadsItsValuesAndThrowsOnAMissingFileOrKey() throws Exception {
		PlistDictionary dict = PlistDictionary.mapFromAssetsFile(app, "StartupConfig.plist");
		assertEquals("arda-local-dc", dict.getString("DcUniqueKey"));
		assertTrue(dict.getBool("ExternalLibLoaderEnabled"));
		try {
			dict.getString("NoSuchKey");
			fail("a missing key must throw");
		} catch (IllegalArgumentException expected) {
			assertNotNull(expected.getMessage());
		}
		try {
			PlistDictionary.mapFromAssetsFile(app, "Missing.plist");
			fail("a missing file must throw");
		} catch (java.io.IOException expected) {
			// assertSame on the class demands exactly FileNotFoundException, not a subclass.
			assertSame(expected.getClass(), java.io.FileNotFoundException.class);
		}
	}
}
