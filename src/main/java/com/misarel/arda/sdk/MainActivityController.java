/*
 * Base of the per-channel hooks that MainActivity forwards its lifecycle to; every hook except
 * onCreate and onConfirmExit does nothing by default.
 */
package com.misarel.arda.sdk;

import android.content.Intent;

import com.misarel.arda.MainActivity;

/**
 * The default controller of MainActivity. A channel's own controller, named in the string
 * resource MainActivityController, overrides these hooks.
 */
public class MainActivityController {
	protected MainActivity activity;

	public void onCreate(MainActivity activity) {
		// A subclass that overrides onCreate without calling super leaves this null, and
		// onConfirmExit then throws.
		this.activity = activity;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	public void onStop() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	/**
	 * The player confirmed the exit dialog: ends the game.
	 */
	public void onConfirmExit() {
		activity.finish();
		MainActivity.terminateProcess();
	}
}
