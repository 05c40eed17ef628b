/*
 * Exercises MainActivity's static entry points, along with its failure and channel paths, under
 * Robolectric. Dialogs and posted work only appear after the main looper is idled, so each action
 * is followed by idle() before checking. The last two tests swap in a subclass whose resources
 * name a test controller. This shows that MainActivity picks its controller class from that string
 * resource.
 */
package com.misarel.arda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;

import com.misarel.arda.sdk.MainActivityController;
import com.misarel.canon.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void exitDialogOkEndsTheGameThroughTheController() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.tryToCloseActivity("Leave the game?", "OK", "Cancel");
		// The dialog is posted to the main looper and shows only once that work runs.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(activity.isFinishing());

		// The OK title is on the negative button.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// Robolectric records the kill of this process instead of performing it, so the test
		// survives to check it.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void downloadWifiAndPlistValuesReachTheirCallers() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.gotoDownloadUrl("https://example.org/a.apk");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.org/a.apk", view.getDataString());

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the wifi entry is replaced; the answer follows its connection state.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(MainActivity.isWifiAvailable());
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(MainActivity.isWifiAvailable());

		// StartupConfig.plist sets it true.
		assertTrue(StartupConfig.isExternalLibLoaderEnabled());
	}

	@Test
	public void failedExtractionSaysWhyAndStartsNoGame() throws Exception {
		// Runs the extraction inline, so its finish callback, and the dialog that callback shows,
		// happen inside setup().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A file stands where the game data folder goes, so the copy fails.
		new File(RuntimeEnvironment.getApplication().getFilesDir(), "gamedata").createNewFile();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The message is the failing IOException's text, as ApkExtractorTask passes it to finish.
		assertTrue(shadowOf(dialog).getMessage().toString().contains("Not a directory"));
		// A single child means startGame never ran after the failure.
		assertEquals(1, activity.<ViewGroup>findViewById(android.R.id.content).getChildCount());
	}

	/** A channel's own controller, as its MainActivityController resource would name it. */
	public static class ChannelController extends MainActivityController {
		static MainActivity created;

		@Override
		public void onCreate(MainActivity activity) {
			// Does not call super, so the test sees only which controller got the activity.
			created = activity;
		}
	}

	/** Stands for a channel build whose MainActivityController resource names ChannelController. */
	public static class ChannelActivity extends MainActivity {
		@Override
		public Resources getResources() {
			Resources resources = super.getResources();
			// Wraps the real assets and configuration and changes only the one string id, so every
			// other resource lookup is unchanged.
			return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
				@Override
				public String getString(int id) {
					return id == R.string.MainActivityController ? ChannelController.class.getName() : super.getString(id);
				}
			};
		}
	}

	@Test
	public void theControllerThatTheResourceNamesIsTheOneCreated() {
		// create() alone is enough: the controller is chosen and its onCreate called while the
		// activity is being created.
		MainActivity activity = Robolectric.buildActivity(ChannelActivity.class).create().get();
		assertSame(activity, ChannelController.created);
	}
}
