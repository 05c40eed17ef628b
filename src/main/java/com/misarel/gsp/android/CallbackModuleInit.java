/*
 * Receives results in the order GspEnvironment.init produces them: one call per module, then a
 * single summary call.
 */
package com.misarel.gsp.android;

import com.misarel.gsp.android.base.GspErrorCode;

/**
 * Told the result of each module's init, then of all.
 */
public interface CallbackModuleInit {
	void onMoudleComplete(GspEnvironment.GspModuleId moduleId, GspErrorCode code, String message);

	void onAllMoudleComplete(GspErrorCode code, String message);
}
