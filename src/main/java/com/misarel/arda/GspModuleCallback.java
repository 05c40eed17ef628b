/*
 * Receives the GSP SDK's completion notices, one per module through onMoudleComplete and one for
 * the whole set through onAllMoudleComplete. MainApplication.initGSPSDK creates it and hands it to
 * GspEnvironment.init.
 */
package com.misarel.arda;

import com.misarel.gsp.android.CallbackModuleInit;
import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.base.GspErrorCode;

/** sdk 初始化完成回调方法 
 *
 */
class GspModuleCallback implements CallbackModuleInit {
	/**
	 * Keeps the application that started the SDK so the callbacks can reach it.
	 */
	GspModuleCallback(MainApplication application) {
		this.mainApplication = application;
	}
	
	@Override
	public void onMoudleComplete(GspEnvironment.GspModuleId moduleId, GspErrorCode code, String message) {
		// Modules other than the four listed fall to the default branch.
		switch (moduleId) {
			case PAYMENT:
				if (GspErrorCode.SUCCESS == code) {
				}
				break;
			case NOTIFICATION:
				if (GspErrorCode.SUCCESS == code) {
				}
				break;
			case DC:
				if (GspErrorCode.SUCCESS == code) {
				}
				break;
			case CUSTOMERSUPPORT:
				if (GspErrorCode.SUCCESS == code) {
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onAllMoudleComplete(GspErrorCode code, String message) {
		if (GspErrorCode.SUCCESS == code) {
		}
	}
	
	final MainApplication mainApplication;
}
