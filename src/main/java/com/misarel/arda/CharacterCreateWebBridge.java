/*
 * Shows a full-screen WebView over the activity's content and waits for the page to call back with
 * a nickname; game code polls for the result instead of receiving a callback. View work always
 * runs on the main looper through posted tasks. The JavaScript bridge method runs on a WebView
 * background thread, so the shared result fields are volatile and the bridge posts the teardown
 * back to the main handler. show creates that handler on first use, so the bridge only works after
 * show has been called.
 */
package com.misarel.arda;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Character creation overlay backed by an HTML page. Callers use:
 *
 *   CharacterCreateWebBridge.show(activity);     // presents the HTML nickname dialog
 *   String nick = CharacterCreateWebBridge.poll(); // null until user submits
 *
 * On submit, the JS side hands the nickname back to Java via
 * {@code AndroidBridge.onCreateCharacter(nick)}, flips an internal done-flag, and
 * tears down the WebView overlay. poll() reads nickname once then clears.
 */
public class CharacterCreateWebBridge {

	private static volatile WebView sWebView;
	private static volatile String  sNickname;
	private static volatile boolean sDone;

	private static Handler sMain;

	public static void show(Activity activity) {
		if (sMain == null) sMain = new Handler(Looper.getMainLooper());
		sMain.post(new ShowTask(activity));
	}

	public static String poll() {
		// Returns the nickname once per submission: the flag is cleared before returning but the
		// nickname is kept, so the next non-null result needs another submit.
		if (!sDone) return null;
		sDone = false;
		return sNickname;
	}

	static class ShowTask implements Runnable {
		private Activity activity;

		ShowTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			try {
				// Only one overlay exists at a time; a second show first removes and destroys the
				// old WebView on this same main thread.
				if (sWebView != null) {
					new DismissTask().run();
				}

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
				s.setAllowFileAccessFromFileURLs(true);
				s.setAllowUniversalAccessFromFileURLs(true);

				wv.addJavascriptInterface(new Bridge(), "AndroidBridge");
				wv.loadUrl("file:///android_asset/weblogin/character_create.html");

				ViewGroup decor = (ViewGroup) activity.getWindow()
						.getDecorView().findViewById(android.R.id.content);
				decor.addView(wv);
			} catch (Throwable t) {
				Log.e("CharCreateBridge", "show failed", t);
			}
		}
	}

	static class DismissTask implements Runnable {
		@Override
		public void run() {
			try {
				// sWebView is cleared before removal, so a repeated dismiss does nothing; the view
				// is detached from its parent before it is destroyed.
				if (sWebView != null) {
					WebView wv = sWebView;
					sWebView = null;
					ViewGroup parent = (ViewGroup) wv.getParent();
					if (parent != null) parent.removeView(wv);
					wv.destroy();
				}
			} catch (Throwable t) {
				Log.e("CharCreateBridge", "dismiss failed", t);
			}
		}
	}

	static class Bridge {
		@JavascriptInterface
		public void onCreateCharacter(String nickname) {
			sNickname = nickname;
			sDone     = true;
			sMain.post(new DismissTask());
		}
	}
}
