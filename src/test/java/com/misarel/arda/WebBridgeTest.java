/*
 * Tests the three pages shown over the game in a WebView: each test shows one, takes it as the top
 * child of the content frame, calls the object registered as "AndroidBridge" in place of the
 * page's JavaScript, runs the main looper, then reads the outcome from the bridge's static poll().
 * poll() gives each queued value once and then null, and the view leaves the frame once its result
 * is delivered. The login tests also cover when the online page falls back to the bundled one.
 */
package com.misarel.arda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
	private static final String LOGIN_PAGE = "file:///android_asset/weblogin/index.html";
	private MainActivity activity;
	private ViewGroup content;

	@Before
	public void startGame() {
		// The game view is in place before a page is shown over it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// With AsyncTasks run inline on the calling thread, setup() returns only after any
		// AsyncTask the activity starts has finished.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		content = activity.findViewById(android.R.id.content);
	}

	/**
	 * Idles the main looper so the bridge's pending work runs, then takes the last child of the
	 * frame, where a shown page sits.
	 */
	private WebView shown() {
		shadowOf(Looper.getMainLooper()).idle();
		return (WebView) content.getChildAt(content.getChildCount() - 1);
	}

	@Test
	public void loginPageGivesTheCredentialsOnceAndCloses() {
		LoginWebBridge.show(activity);
		WebView web = shown();
		assertEquals(LOGIN_PAGE, shadowOf(web).getLastLoadedUrl());
		LoginWebBridge.Bridge bridge = (LoginWebBridge.Bridge) shadowOf(web).getJavascriptInterface("AndroidBridge");
		assertNull(LoginWebBridge.poll());
		bridge.onLoginSuccess("ann", "pw1");
		shadowOf(Looper.getMainLooper()).idle();
		// User name and password are joined with two tab characters.
		assertEquals("ann\t\tpw1", LoginWebBridge.poll());
		assertNull(LoginWebBridge.poll());
		// -1: the WebView was removed from the frame once the credentials were given.
		assertEquals(-1, content.indexOfChild(web));
	}

	@Test
	public void onlineLoginFallsBackToTheLocalPage() {
		// After the watchdog.
		LoginWebBridge.show(activity, "https://login.example.org/");
		WebView view = shown();
		ShadowWebView web = shadowOf(view);
		// The online URL is loaded with a "?t=" query added to it.
		assertTrue(web.getLastLoadedUrl().startsWith("https://login.example.org/?t="));
		// Only the login host and the local page keep the bridge; other links open in the browser.
		assertFalse(view.getSettings().getAllowUniversalAccessFromFileURLs());
		assertFalse(view.getSettings().getAllowFileAccessFromFileURLs());
		// false keeps a link on the login host inside this WebView; true hands the other host to
		// the system, which starts an activity with the URL as its data.
		assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://login.example.org/reset"));
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://other.example.net/"));
		assertEquals("https://other.example.net/", shadowOf(activity).getNextStartedActivity().getDataString());
		// Seven seconds of looper time let the watchdog fire; the local page then loads into the
		// same WebView rather than a new one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(LOGIN_PAGE, web.getLastLoadedUrl());

		// On a load error of the online page.
		LoginWebBridge.show(activity, "https://login.example.org/");
		WebView failing = shown();
		shadowOf(failing).getWebViewClient().onReceivedError(failing, -2, "unreachable", "https://login.example.org/");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LOGIN_PAGE, shadowOf(failing).getLastLoadedUrl());

		// When the page asks for it.
		LoginWebBridge.show(activity, "https://login.example.org/");
		WebView asking = shown();
		((LoginWebBridge.Bridge) shadowOf(asking).getJavascriptInterface("AndroidBridge")).onFallback();
		// The idle runs whatever onFallback leaves for the main thread before the URL is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LOGIN_PAGE, shadowOf(asking).getLastLoadedUrl());
	}

	@Test
	public void characterPageGivesTheNicknameOnce() {
		CharacterCreateWebBridge.show(activity);
		WebView web = shown();
		assertEquals("file:///android_asset/weblogin/character_create.html", shadowOf(web).getLastLoadedUrl());
		((CharacterCreateWebBridge.Bridge) shadowOf(web).getJavascriptInterface("AndroidBridge")).onCreateCharacter("Neo");
		shadowOf(Looper.getMainLooper()).idle();
		// Only the nickname is queued, so the second poll is null.
		assertEquals("Neo", CharacterCreateWebBridge.poll());
		assertNull(CharacterCreateWebBridge.poll());
		assertEquals(-1, content.indexOfChild(web));
	}

	@Test
	public void wheelSitsInItsRectangleAndGivesTheResultBeforeTheClose() {
		// The four fractions are left, top, width and height of the content frame: a 480 by 800
		// frame would give margins 48 and 160 and a 240 by 400 view, each rounded with Math.round.
		WheelWebBridge.show(activity, "https://wheel.example.org/", 0.1f, 0.2f, 0.5f, 0.5f);
		WebView web = shown();
		assertEquals("https://wheel.example.org/", shadowOf(web).getLastLoadedUrl());
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) web.getLayoutParams();
		// A width above 1 shows layout has run, so zero margins of an unmeasured frame cannot pass
		// the checks below by chance.
		assertTrue(content.getWidth() > 1);
		assertEquals(Math.round(content.getWidth() * 0.1f), lp.leftMargin);
		assertEquals(Math.round(content.getHeight() * 0.2f), lp.topMargin);
		assertEquals(Math.round(content.getWidth() * 0.5f), lp.width);
		assertEquals(Math.round(content.getHeight() * 0.5f), lp.height);

		WheelWebBridge.Bridge bridge = (WheelWebBridge.Bridge) shadowOf(web).getJavascriptInterface("AndroidBridge");
		// onDrawResult is called before close, and poll returns the result and then "closed" in
		// that order.
		bridge.onDrawResult("{\"prize\":3}");
		bridge.close();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("{\"prize\":3}", WheelWebBridge.poll());
		assertEquals("closed", WheelWebBridge.poll());
		assertNull(WheelWebBridge.poll());
		assertEquals(-1, content.indexOfChild(web));

		// Shown while the activity is still being created, before any layout: the screen's size.
		MainActivity creating = Robolectric.buildActivity(MainActivity.class).create().get();
		// After create() alone the content frame has no size yet, so the wheel shown without
		// fractions must take its size from the display metrics checked below.
		shadowOf(Looper.getMainLooper()).idle();
		WheelWebBridge.show(creating, "https://wheel.example.org/");
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup root = creating.findViewById(android.R.id.content);
		lp = (FrameLayout.LayoutParams) root.getChildAt(root.getChildCount() - 1).getLayoutParams();
		assertEquals(creating.getResources().getDisplayMetrics().widthPixels, lp.width);
		assertEquals(creating.getResources().getDisplayMetrics().heightPixels, lp.height);
	}
}
