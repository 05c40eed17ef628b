/*
 * Keeps the most recently created activity in a static for code that has no Context, and lays the
 * game view over the activity's content.
 */
package com.misarel.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.misarel.engine.GameEngineView;

public class BaseActivity extends Activity {
	private static Activity context;

	/**
	 * The running activity.
	 */
	public static Activity getContext() {
		return context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	/**
	 * Starts the game: puts the game engine's view on screen, above the content.
	 */
	public void startGame() {
		// addContentView adds beside the existing content, so the content frame gains a second
		// child.
		addContentView(new GameEngineView(this), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
