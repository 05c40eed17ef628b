/*
 * Parses an asset file into a plist dictionary once, then reads typed values by key, failing
 * loudly instead of falling back to defaults.
 */
package com.misarel.android;

import android.content.Context;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.InputStream;

/**
 * An XML plist read from the app's assets. A missing file or key throws.
 */
public class PlistDictionary {
	private final NSDictionary dict;

	private PlistDictionary(NSDictionary dict) {
		this.dict = dict;
	}

	public static PlistDictionary mapFromAssetsFile(Context context, String fileName) throws Exception {
		InputStream in = context.getAssets().open(fileName);
		try {
			// A plist whose root is not a dictionary fails this cast with ClassCastException; the
			// finally closes the stream in every case.
			return new PlistDictionary((NSDictionary) PropertyListParser.parse(in));
		} finally {
			in.close();
		}
	}

	public boolean getBool(String key) {
		// A value that is not an NSNumber throws ClassCastException.
		return ((NSNumber) get(key)).boolValue();
	}

	public String getString(String key) {
		return get(key).toString();
	}

	private NSObject get(String key) {
		NSObject value = dict.objectForKey(key);
		if (value == null) {
			throw new IllegalArgumentException("No key " + key + " in plist");
		}
		return value;
	}
}
