/*
 * Makes two passes over the asset names. The first sums their sizes and compares the total with
 * the usable space of the target folder; the second copies each file and reports the running byte
 * count. Any IOException ends the task with its toString as the finish message. Files already
 * copied before the failure stay on disk.
 */
package com.misarel.arda;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the game data that the APK carries in its assets folder "gamedata" into the app's files
 * dir, off the main thread. process is called per file, finish once on the main thread with
 * "Success", "Not enough space", or the error that stopped the copy.
 */
public class ApkExtractorTask extends AsyncTask<Void, Object, String> {
	static final String LOG_TAG = ApkExtractorTask.class.getName();
	static final String DATA_DIR = "gamedata";

	public interface ApkExtractorProcessCallback {
		void finish(String info);

		void process(String fileName, int bytesWritten, int bytesTotal);
	}

	private final Activity activity;
	private final ApkExtractorProcessCallback callback;

	public ApkExtractorTask(Activity activity, ApkExtractorProcessCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			AssetManager assets = activity.getAssets();
			// An empty folder gives a total of 0, no progress calls, and "Success".
			String[] names = assets.list(DATA_DIR);
			int total = 0;
			for (String name : names) {
				// An asset's stream knows the asset's whole (uncompressed) length before it is read.
				InputStream in = assets.open(DATA_DIR + "/" + name);
				total += in.available();
				in.close();
			}
			File target = new File(activity.getFilesDir(), DATA_DIR);
			// If a plain file already sits at this path, mkdirs fails, and the first
			// FileOutputStream below throws, ending the task with that error.
			target.mkdirs();
			if (target.getUsableSpace() < total) {
				return "Not enough space";
			}
			int written = 0;
			for (String name : names) {
				File file = new File(target, name);
				OutputStream out = new FileOutputStream(file);
				try {
					written += copy(assets, DATA_DIR + "/" + name, out);
				} finally {
					out.close();
				}
				Log.i(LOG_TAG, "Extracted " + file);
				// written is cumulative: for files of 100 and 300 bytes, the callbacks get (a,
				// 100, 400) and then (b, 400, 400).
				publishProgress(name, written, total);
			}
			return "Success";
		} catch (IOException e) {
			Log.e(LOG_TAG, "Extraction failed", e);
			return e.toString();
		}
	}

	/**
	 * Writes one asset to out and gives its size.
	 */
	private static int copy(AssetManager assets, String path, OutputStream out) throws IOException {
		InputStream in = assets.open(path);
		try {
			byte[] buffer = new byte[8192];
			int size = 0;
			for (int n; (n = in.read(buffer)) > 0; size += n) {
				out.write(buffer, 0, n);
			}
			return size;
		} finally {
			in.close();
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// Values arrive in the order publishProgress sent them: name, bytes written so far, total.
		callback.process((String) values[0], (Integer) values[1], (Integer) values[2]);
	}

	@Override
	protected void onPostExecute(String info) {
		callback.finish(info);
	}
}
