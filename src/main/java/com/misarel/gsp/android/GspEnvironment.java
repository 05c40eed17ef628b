/*
 * Holds one shared instance. Its init stores the application and DC url and reports each module's
 * result to the callback; setGameUserId throws until that has happened.
 */
package com.misarel.gsp.android;

import android.app.Application;
import android.util.Log;

import com.misarel.android.utils.StringUtil;
import com.misarel.gsp.android.base.GspErrorCode;
import com.misarel.gsp.android.exception.GspException;

/**
 * The game-service SDK's state: the application, the DC url it sends its events to, and the game
 * user id.
 */
public class GspEnvironment {
	static final String LOG_TAG = GspEnvironment.class.getName();

	public enum GspModuleId {
		PAYMENT, NOTIFICATION, DC, CUSTOMERSUPPORT
	}

	private static final GspEnvironment instance = new GspEnvironment();

	private Application application;
	private String dcUrl;
	private String gameUserId;

	public static GspEnvironment getInstance() {
		return instance;
	}

	/**
	 * Inits each module and tells the callback its result, then the result of all: DC fails
	 * without a url, the others have nothing to set up.
	 */
	public void init(Application application, String dcUrl, CallbackModuleInit callback) {
		this.application = application;
		// A later init replaces both values.
		this.dcUrl = dcUrl;
		GspErrorCode all = GspErrorCode.SUCCESS;
		// Modules are reported in enum declaration order, synchronously on the calling thread.
		for (GspModuleId module : GspModuleId.values()) {
			GspErrorCode code = GspErrorCode.SUCCESS;
			if (module == GspModuleId.DC && StringUtil.isEmpty(dcUrl)) {
				code = GspErrorCode.INVALID_PARAMETER;
				// Example: an empty dcUrl gives DC the code INVALID_PARAMETER with the message "DC
				// INVALID_PARAMETER", every other module SUCCESS, and the summary "all modules
				// INVALID_PARAMETER".
				all = code;
			}
			Log.i(LOG_TAG, module + " init: " + code);
			callback.onMoudleComplete(module, code, module + " " + code);
		}
		callback.onAllMoudleComplete(all, "all modules " + all);
	}

	public void setGameUserId(String gameUserId) throws GspException {
		// Only a non-null application counts as initialised, so an init with a null application
		// still leaves this throwing.
		if (application == null) {
			throw new GspException("GspEnvironment is not initialised");
		}
		this.gameUserId = gameUserId;
	}

	public String getGameUserId() {
		return gameUserId;
	}

	public String getDcUrl() {
		return dcUrl;
	}
}
