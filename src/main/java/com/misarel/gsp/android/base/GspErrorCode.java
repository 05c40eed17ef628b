/*
 * Outcome codes that GspEnvironment.init reports per module and overall.
 */
package com.misarel.gsp.android.base;

public enum GspErrorCode {
	SUCCESS,
	/** A setting that a module needs is missing. */
	INVALID_PARAMETER
}
