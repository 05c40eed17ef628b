/*
 * Drives CanonEnvInjector's script-facing calls against a running MainActivity. It checks that
 * each call lands in the matching Android service as Robolectric records it: clipboard, package
 * name, network state, started intents and dialogs. The emulator check is read through
 * GspMetaInfo.init, so the test re-runs init under each condition before asking.
 */
package com.misarel.arda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.misarel.gsp.android.GspMetaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class CanonEnvInjectorTest {
	@Test
	public void scriptCallsReachAndroidThroughTheRunningActivity() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		CanonEnvInjector injector = CanonEnvInjector.getInstance();

		injector.copyStringToClipboard("P-1001");
		// The clipboard write is posted to the main looper; idling the looper runs the write
		// before the read.
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("P-1001", clipboard.getText().toString());

		assertEquals("com.misarel.arda", injector.getCurPackageName());
		assertEquals("900150983cd24fb0d6963f7d28e17f72", injector.getStrMd5("abc"));
		assertEquals("unknow", injector.judgeCurAndroidMobileProvider());

		assertTrue(injector.isNetworkAvailable());
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
			// Marking every known network as disconnected is what makes isNetworkAvailable return
			// false.
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		assertFalse(injector.isNetworkAvailable());

		injector.openURL("https://example.org/news");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.org/news", view.getDataString());

		injector.callJira();
		AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(feedback.isShowing());

		// While local port 5555 is held open, init reports an emulator; after the port is closed,
		// a second init reports none. The result is kept by init rather than computed by
		// isAndroidEmulator.
		ServerSocket adbPort = new ServerSocket(5555);
		try {
			GspMetaInfo.init(activity.getApplication());
		} finally {
			adbPort.close();
		}
		assertTrue(injector.isAndroidEmulator());
		GspMetaInfo.init(activity.getApplication());
		assertFalse(injector.isAndroidEmulator());
	}
}
