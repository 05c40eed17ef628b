/*
 * Checks the GSP layer without the game: the order and codes of module-init callbacks, screen and
 * uuid values from GspMetaInfo and the payment MetaInfo, and that an install key set before init
 * is the one init reads.
 */
package com.misarel.gsp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.DisplayMetrics;

import com.misarel.gsp.android.base.GspErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GspTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void initReportsEachModuleThenAllAndDcFailsWithoutUrl() {
		final List<String> reports = new ArrayList<>();
		CallbackModuleInit callback = new CallbackModuleInit() {
			@Override
			public void onMoudleComplete(GspEnvironment.GspModuleId moduleId, GspErrorCode code, String message) {
				reports.add(moduleId + "=" + code);
			}

			@Override
			public void onAllMoudleComplete(GspErrorCode code, String message) {
				reports.add("all=" + code);
			}
		};
		// Each module reports in the fixed order PAYMENT, NOTIFICATION, DC, CUSTOMERSUPPORT, and
		// the overall report comes last.
		GspEnvironment.getInstance().init(app, "http://localhost:9/dc", callback);
		assertEquals("[PAYMENT=SUCCESS, NOTIFICATION=SUCCESS, DC=SUCCESS, CUSTOMERSUPPORT=SUCCESS, all=SUCCESS]",
				reports.toString());
		reports.clear();
		// With an empty DC URL only DC fails, with INVALID_PARAMETER; the other modules still
		// succeed and the overall code becomes DC's.
		GspEnvironment.getInstance().init(app, "", callback);
		assertEquals("[PAYMENT=SUCCESS, NOTIFICATION=SUCCESS, DC=INVALID_PARAMETER, CUSTOMERSUPPORT=SUCCESS, all=INVALID_PARAMETER]",
				reports.toString());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-port-mdpi")
	public void metaInfoKeepsLandscapeResolutionAndFallsBackToTheZeroUuid() {
		// A 360 by 640 dp portrait screen at mdpi is 360 by 640 pixels, taller than wide.
		DisplayMetrics metrics = app.getResources().getDisplayMetrics();
		assertTrue(metrics.heightPixels > metrics.widthPixels);
		GspMetaInfo.init(app);
		com.misarel.gsp.android.payment.encoding.MetaInfo.init(app);
		// Both classes put the longer side first, giving 640x360 although the screen is portrait.
		assertEquals("640x360", GspMetaInfo.getResolution());
		assertEquals(640, GspMetaInfo.getResolutionWidth());
		assertEquals("640x360", com.misarel.gsp.android.payment.encoding.MetaInfo.getResolution());
		// No serial and no IMEI can be read here: both give the all-zero uuid.
		assertEquals("00000000-0000-0000-0000-000000000000", GspMetaInfo.getUuid());
		assertEquals("00000000-0000-0000-0000-000000000000", com.misarel.gsp.android.payment.encoding.MetaInfo.getUuid());
	}

	@Test
	public void installKeySetLaterIsReadByTheNextStart() {
		GspMetaInfo.setInstallKey("key-from-engine");
		// init runs after setInstallKey and reads the stored key back, so this start does not
		// count as a new install.
		GspMetaInfo.init(app);
		assertFalse(GspMetaInfo.isNewInstalled());
		assertEquals("key-from-engine", GspMetaInfo.getInstallKey());
	}

}
