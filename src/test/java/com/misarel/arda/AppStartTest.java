/*
 * Walks an install's first and second start end to end. AsyncTask work runs inline on the calling
 * thread, so setup() returns only after the game data is copied and the game view is in place. The
 * second start reuses the same base context, and so the same preferences, so it looks like a
 * relaunch instead of a new install.
 */
package com.misarel.arda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.misarel.engine.GameEngineView;
import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.GspMetaInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Before
	public void extractOnTheCallingThread() {
		// Replaces the AsyncTask executor with direct execution, so the extraction finishes inside
		// setup().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void firstStartReachesTheGameAndALaterStartIsNoNewInstall() {
		// Robolectric created MainApplication from the manifest: this is the install's first start.
		assertEquals("http://localhost:8765/dc", StartupConfig.getDcUrl());
		assertTrue(GspMetaInfo.isNewInstalled());
		assertEquals(StartupConfig.getDcUrl(), GspEnvironment.getInstance().getDcUrl());
		String installKey = GspMetaInfo.getInstallKey();

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Two children: the first is kept invisible, and the second is the GameEngineView that
		// startGame adds on top.
		assertEquals(2, content.getChildCount());
		assertEquals(View.INVISIBLE, content.getChildAt(0).getVisibility());
		assertTrue(content.getChildAt(1) instanceof GameEngineView);
		assertTrue(new File(activity.getFilesDir(), "gamedata/placeholder.dat").length() > 0);

		CanonEnvInjector.getInstance().setPlatform(" tapstore ");
		CanonEnvInjector.getInstance().setStore("s1");
		CanonEnvInjector.getInstance().setGspGameUserId("u42");
		assertEquals("u42", GspEnvironment.getInstance().getGameUserId());

		// The same install starts again, this time from a notification's tap.
		MainApplication later = new MainApplication();
		// Same base context as the first start, so the stored install key is found and reused.
		later.attachBaseContext(RuntimeEnvironment.getApplication().getBaseContext());
		later.onCreate();
		assertFalse(GspMetaInfo.isNewInstalled());
		assertEquals(installKey, GspMetaInfo.getInstallKey());
		Intent tap = new Intent(later, MainActivity.class).putExtra("msg", "Energy full").putExtra("id", "7");
		// Built like the intent that a notification tap sends; this start still reaches the game.
		activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
		assertTrue(activity.<ViewGroup>findViewById(android.R.id.content).getChildAt(1) instanceof GameEngineView);
	}
}
