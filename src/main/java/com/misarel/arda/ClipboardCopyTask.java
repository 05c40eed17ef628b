/*
 * Runnable that puts the given text on the system clipboard through the host activity;
 * CanonEnvInjector.copyStringToClipboard posts it to the UI thread.
 */
package com.misarel.arda;

import android.content.ClipboardManager;
import android.content.Context;

class ClipboardCopyTask implements Runnable {

	final String text;
	final CanonEnvInjector injector;

	ClipboardCopyTask(CanonEnvInjector injector, String s) {
		this.injector = injector;
		text = s;
	}

	@Override
    public void run() {
		ClipboardManager copy = (ClipboardManager) MainActivity.getContext()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		copy.setText(text);
	}
}
