/*
 * Manages one login WebView overlay, its load state and the credentials it returns, all in static
 * fields. ShowTask, FallbackTask, DismissTask and the watchdog all run on the main looper handler,
 * so sWatchdog is touched only from that thread. Bridge methods arrive on a WebView background
 * thread and only set volatile fields or post tasks. sLoaded records that a page finished loading,
 * and sFallback that the local asset is loaded or about to be; every path to the asset checks
 * sFallback first, so the switch happens at most once per show.
 */
package com.misarel.arda;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Login overlay backed by an HTML page. Callers use:
 *
 *   LoginWebBridge.show(activity);            // presents the HTML login dialog
 *   String enc = LoginWebBridge.poll();       // returns "user\t\tpass" once user finishes, else null
 *
 * On success JS reports the credentials, Android flips an internal
 * done-flag, and tears down the WebView overlay. A non-null result of
 * {@code poll()} is returned only once.
 *
 * Content loading strategy:
 *   1. If an online URL is given, load it first.
 *   2. Watchdog triggers fallback after {@link #WATCHDOG_MS} if no page-finished callback.
 *   3. Without an online URL, or on fallback, the local {@link #ASSET_URL} is loaded.
 */
public class LoginWebBridge {

	private static final long  WATCHDOG_MS = 6000L;
	private static final String ASSET_URL   = "file:///android_asset/weblogin/index.html";

	private static volatile WebView  sWebView;
	private static volatile String   sUsername;
	private static volatile String   sPassword;
	private static volatile boolean  sDone;
	private static volatile boolean  sLoaded;
	private static volatile boolean  sFallback;

	private static Handler sMain;
	private static Runnable sWatchdog;

	private static void cancelWatchdog() {
		// Stops a pending watchdog so it cannot fire against a newer or dismissed overlay; show,
		// fallback and dismiss all call it first.
		try {
			if (sWatchdog != null && sMain != null) {
				sMain.removeCallbacks(sWatchdog);
				sWatchdog = null;
			}
		} catch (Throwable t) { }
	}

	/**
	 * Shows the login overlay with the local page only. Delegates to {@link #show(Activity, String)}.
	 */
	public static void show(Activity activity) {
		show(activity, null);
	}

	/**
	 * Show the login WebView overlay.
	 *
	 * @param activity   the host activity
	 * @param onlineUrl  page URL to load first; null or empty → local asset
	 */
	public static void show(Activity activity, String onlineUrl) {
		if (sMain == null) sMain = new Handler(Looper.getMainLooper());
		sMain.post(new ShowTask(activity, onlineUrl));
	}

	public static String poll() {
		// Gives the credentials once per login as the username, two tabs, then the password, e.g.
		// "user1" and "pw" give "user1\t\tpw"; a null field appears as the text "null".
		if (!sDone) return null;
		sDone = false;
		return sUsername + "\t\t" + sPassword;
	}

	static class ShowTask implements Runnable {
		private Activity activity;
		private final String onlineUrl;

		ShowTask(Activity activity, String onlineUrl) {
			this.activity = activity;
			this.onlineUrl = onlineUrl;
		}

		@Override
		public void run() {
			try {
				cancelWatchdog();
				if (sWebView != null) {
					new DismissTask().run();
				}
				// Reset for each show so flags left by an earlier overlay cannot block fallback or
				// make the watchdog think the new page already loaded.
				sFallback = false;
				sLoaded   = false;

				WebView wv = new WebView(activity);
				sWebView = wv;
				wv.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				wv.setBackgroundColor(Color.BLACK);

				WebSettings s = wv.getSettings();
				s.setJavaScriptEnabled(true);
				s.setDomStorageEnabled(true);
				s.setAllowFileAccess(true);
				s.setAllowFileAccessFromFileURLs(false);
				s.setAllowUniversalAccessFromFileURLs(false);
				// 允许 <video autoplay muted> 在 WebView 内无需用户手势自动播放
				s.setMediaPlaybackRequiresUserGesture(false);

				wv.addJavascriptInterface(new Bridge(), "AndroidBridge");

				wv.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						sLoaded = true;
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Only the online page's host and the local page keep the bridge; other
						// links open in the browser.
						String host = Uri.parse(url).getHost();
						// Hosts must match exactly, so a subdomain of the online page's host
						// counts as foreign; local pages are matched by the ASSET_URL prefix.
						if (url.startsWith(ASSET_URL)
								|| (host != null && onlineUrl != null && host.equals(Uri.parse(onlineUrl).getHost()))) {
							return false;
						}
						CanonEnvInjector.getInstance().openURL(url);
						return true;
					}

					@Override
					public void onReceivedError(WebView view, int errorCode,
					                            String description, String failingUrl) {
						// Online load errored: switch to local.
						if (!sFallback && failingUrl != null && failingUrl.startsWith("http")) {
							sMain.post(new FallbackTask());
						}
					}
				});

				if (onlineUrl != null && onlineUrl.length() != 0) {
					// Timestamp query avoids a cached page.
					wv.loadUrl(onlineUrl + "?t=" + System.currentTimeMillis());

					// Watchdog: if no page-finished in time, switch to local asset.
					sWatchdog = new Runnable() {
						@Override
						public void run() {
							// A finished page or an earlier fallback makes the watchdog do
							// nothing; it calls FallbackTask directly because it already runs on
							// the main thread.
							if (!sLoaded && !sFallback) {
								new FallbackTask().run();
							}
						}
					};
					sMain.postDelayed(sWatchdog, WATCHDOG_MS);
				} else {
					// Marked as fallback at the start so a later load error or onFallback call
					// never reloads the asset.
					sFallback = true;
					wv.loadUrl(ASSET_URL);
				}

				ViewGroup decor = (ViewGroup) activity.getWindow()
						.getDecorView().findViewById(android.R.id.content);
				decor.addView(wv);
			} catch (Throwable t) {
				Log.e("LoginWebBridge", "show failed", t);
			}
		}
	}

	static class FallbackTask implements Runnable {
		@Override
		public void run() {
			try {
				cancelWatchdog();
				// The first switch wins, so a load error and the watchdog firing close together
				// reload the asset only once.
				if (sFallback) return;
				sFallback = true;
				WebView wv = sWebView;
				if (wv != null) {
					wv.loadUrl(ASSET_URL);
					Log.w("LoginWebBridge", "online page unavailable, fallback to asset");
				}
			} catch (Throwable t) {
				Log.e("LoginWebBridge", "fallback failed", t);
			}
		}
	}

	static class DismissTask implements Runnable {
		@Override
		public void run() {
			try {
				cancelWatchdog();
				if (sWebView != null) {
					WebView wv = sWebView;
					sWebView = null;
					ViewGroup parent = (ViewGroup) wv.getParent();
					if (parent != null) parent.removeView(wv);
					wv.destroy();
				}
			} catch (Throwable t) {
				Log.e("LoginWebBridge", "dismiss failed", t);
			}
		}
	}

	static class Bridge {
		@JavascriptInterface
		public void onLoginSuccess(String username, String password) {
			// Both fields are written before the volatile sDone, so a poll that sees sDone true
			// also sees these values.
			sUsername = username;
			sPassword = password;
			// Flip done-flag so the next poll picks it up, then close dialog
			sDone     = true;
			sMain.post(new DismissTask());
		}

		/**
		 * JS → Java：页面请求时立即退到本地 ASSET_URL。
		 */
		@JavascriptInterface
		public void onFallback() {
			sMain.post(new FallbackTask());
		}
	}
}
