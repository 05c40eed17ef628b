/*
 * Checked exception that GspEnvironment.setGameUserId throws before init.
 */
package com.misarel.gsp.android.exception;

public class GspException extends Exception {
	public GspException(String message) {
		super(message);
	}
}
