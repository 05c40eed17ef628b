/*
 * Sets only an opaque background colour; nothing else.
 */
package com.misarel.engine;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the game engine, which draws the game and runs its scripts and is not part of this
 * client: one view in a solid colour, which shows that the engine was started.
 */
public class GameEngineView extends View {
	public GameEngineView(Context context) {
		super(context);
		setBackgroundColor(0xFF2E7D32);
	}
}
