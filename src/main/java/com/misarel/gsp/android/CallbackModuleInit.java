package com.misarel.gsp.android;

import com.misarel.gsp.android.base.GspErrorCode;

/**
 * Told the result of each module's init, then of all.
 */
public interface CallbackModuleInit {
	void onMoudleComplete(GspEnvironment.GspModuleId moudleName, GspErrorCode code, String messsage);

	void onAllMoudleComplete(GspErrorCode code, String messsage);
}
