/*
 * Lays a WebView over an Activity's content area at a normalized rectangle and loads a URL. Page
 * script can report a draw result or close the overlay through an "AndroidBridge" object. show
 * posts a ShowTask to the main thread, which replaces any current overlay. Bridge callbacks set
 * volatile flags that the caller reads with poll, and close posts a DismissTask that removes and
 * destroys the view. Only one overlay exists at a time, held in sWebView.
 */
package com.misarel.arda;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 在Activity 上覆盖一个WebView, 指向 url。
 * 屏幕区域比例 default 打开全屏。
 * JS 侧:
 *   window.AndroidBridge.onDrawResult(JSON.stringify(result));
 *   window.AndroidBridge.close();
 * 调用侧 poll:
 *   String r = WheelWebBridge.poll();   // "json" = 抽奖结果, "closed" = 已关闭, null = 无事件
 */
public class WheelWebBridge {
	public static void show(Activity act, String url) {
		show(act, url, 0, 0, 1, 1);
	}

	/** 按屏幕归一化矩形(0~1, 原点左上)定位。 */
	public static void show(Activity act, String url, float nx, float ny, float nw, float nh) {
		// The main-thread Handler is created on the first show; Bridge.close later posts to it.
		if (sMain == null) sMain = new Handler(Looper.getMainLooper());
		sMain.post(new ShowTask(act, url, nx, ny, nw, nh));
	}

	public static String poll() {
		// Each event is returned once and then cleared, and a draw result comes first: with both
		// pending, the first poll returns the JSON and the next returns "closed".
		if (sHasDraw) { sHasDraw = false; String r = sDrawJson; sDrawJson = null; return r; }
		if (sClosed) { sClosed = false; return "closed"; }
		return null;
	}

	static class ShowTask implements Runnable {
		private final float nx, ny, nw, nh;
		private Activity a; private String url;
		ShowTask(Activity a, String u) { this(a, u, 0, 0, 1, 1); }
		ShowTask(Activity a, String u, float x, float y, float w, float h) { this.a = a; this.url = u; nx = x; ny = y; nw = w; nh = h; }
		public void run() {
			try {
				// Already on the main thread, so the old overlay is dismissed directly; the events
				// are then reset so nothing left over from it shows up in poll.
				if (sWebView != null) new DismissTask().run();
				sDrawJson = null; sHasDraw = false; sClosed = false;
				WebView wv = new WebView(a);
				sWebView = wv;
				wv.setBackgroundColor(Color.BLACK);
				WebSettings s = wv.getSettings();
				s.setJavaScriptEnabled(true);
				s.setDomStorageEnabled(true);
				// 禁自适应视口和概览模式, 初始缩放固定为 100%。
				s.setUseWideViewPort(false); s.setLoadWithOverviewMode(false); wv.setInitialScale(100);
				// The bridge is added before loadUrl so the page can reach AndroidBridge from its
				// first load.
				wv.addJavascriptInterface(new Bridge(), "AndroidBridge");
				wv.loadUrl(url);
				// 把 webview 放进 content FrameLayout, 按归一化矩形定位/定大小, 显式 gravity 覆盖父布局。
				android.view.ViewGroup root = (android.view.ViewGroup) a.getWindow().getDecorView().findViewById(android.R.id.content);
				// A root not yet laid out (size 0) stands for the whole screen.
				// For example, rw=1080, nx=0.1, nw=0.8 gives left 108 and width 864.
				android.util.DisplayMetrics dm = a.getResources().getDisplayMetrics();
				int rw = root.getWidth() > 0 ? root.getWidth() : dm.widthPixels, rh = root.getHeight() > 0 ? root.getHeight() : dm.heightPixels;
				// Math.max keeps each side at least 1 pixel, so nw=0 still gives width 1.
				android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
					Math.max(1, Math.round(rw * nw)), Math.max(1, Math.round(rh * nh)), android.view.Gravity.NO_GRAVITY);
				// With NO_GRAVITY the margins place the view from the top-left corner, for example
				// ny=0.25 on rh=1920 gives top 480.
				lp.leftMargin = Math.round(rw * nx); lp.topMargin = Math.round(rh * ny);
				wv.setLayoutParams(lp); root.addView(wv);
			} catch (Throwable t) { Log.e("WheelWebBridge", "show failed", t); }
		}
	}

	static class DismissTask implements Runnable {
		public void run() {
			try {
				if (sWebView != null) {
					WebView wv = sWebView; sWebView = null;
					// The parent is null if show failed before addView; in that case the view is
					// only destroyed.
					android.view.ViewGroup p = (android.view.ViewGroup) wv.getParent();
					if (p != null) p.removeView(wv);
					wv.destroy();
				}
			} catch (Throwable t) { Log.e("WheelWebBridge", "dismiss failed", t); }
		}
	}

	/**
	 * JavaScript interface methods are called off the main thread, which is why they only set
	 * volatile fields and post the dismissal to sMain.
	 */
	static class Bridge {
		@JavascriptInterface public void onDrawResult(String json) { sDrawJson = json; sHasDraw = true; }
		// 不 finish() Activity; 只销毁 WebView。
		@JavascriptInterface public void close() { sClosed = true; sMain.post(new DismissTask()); }
	}

	/**
	 * Volatile, because the bridge thread, the main thread and poll's caller all read and write
	 * these fields.
	 */
	private static volatile WebView sWebView;
	private static volatile boolean sHasDraw, sClosed;
	private static volatile String sDrawJson;
	private static Handler sMain;
}
