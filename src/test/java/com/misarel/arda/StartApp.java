/*
 * Runs AppStartTest's tests and after each prints the DC URL from the startup config, each view in
 * the content frame with its visibility, and the files in the extraction data folder.
 */
package com.misarel.arda;

import android.view.ViewGroup;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;

/**
 * Starts the app in Robolectric, its host here, the way AppStartTest does: a first start, then a
 * later start from a notification's tap. The app's log goes to stdout and the DC events get time
 * to reach the DC stand-in. Run as the README shows; it is not part of the test suite.
 */
public class StartApp extends AppStartTest {
	@BeforeClass
	public static void logToStdout() {
		// Android log calls go to stdout for every test of the class.
		ShadowLog.stream = System.out;
	}

	@After
	public void showWhatRuns() throws InterruptedException {
		System.out.println("StartApp: StartupConfig.plist read, DcUrl " + StartupConfig.getDcUrl());
		ViewGroup content = MainActivity.mainActivity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			System.out.println("StartApp: on screen: " + (i == 0 ? "extractor layout " : "")
					+ content.getChildAt(i).getClass().getName()
					+ (content.getChildAt(i).isShown() ? " (visible)" : " (invisible)"));
		}
		File data = new File(MainActivity.mainActivity.getFilesDir(), ApkExtractorTask.DATA_DIR);
		// list() gives null when the folder does not exist, printed as "null".
		System.out.println("StartApp: extracted into " + data + ": " + Arrays.toString(data.list()));
		Thread.sleep(2000);
	}
}
