/*
 * Checks the fields of each DC event by reading what a fresh LoopbackServer receives; each test
 * gets its own server, stopped afterwards. All posts share one sender thread, so requests arrive
 * in send order. That lets next() pair each event with the call that sent it, and lets one test
 * prove an event was dropped.
 */
package com.misarel.arda;

import static org.junit.Assert.assertEquals;

import com.misarel.arda.dc.CanonDcSender;
import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.dc.GspDcAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DcTest {
	private LoopbackServer dc;

	@Before
	public void startServer() throws Exception {
		dc = new LoopbackServer();
	}

	@After
	public void stopServer() {
		dc.stop();
	}

	@Test
	public void eventsCarryKeyDeviceAppAndThePlatformAndStoreSetSoFar() throws Exception {
		CanonDcSender.init(dc.url("/dc"), "k1");
		// installPlatform overrides the shared platform for this event only.
		CanonDcSender.sendInstallInfo("first_open", null, "wandoujia");
		Map<String, String> install = dc.next();
		assertEquals("/dc", install.get("path"));
		assertEquals("first_open", install.get("event"));
		assertEquals("k1", install.get("key"));
		assertEquals("wandoujia", install.get("platform"));
		assertEquals(GspMetaInfo.getUuid(), install.get("uuid"));
		assertEquals("com.misarel.arda", install.get("package"));
		assertEquals("1.0", install.get("version"));

		// Set through CanonEnvInjector; the asserts below show the value ends up trimmed in
		// CanonDcSender.
		CanonEnvInjector.getInstance().setPlatform(" tapstore ");
		CanonEnvInjector.getInstance().setStore("s1");
		CanonDcSender.sendLoadTransferInfo("5");
		Map<String, String> transfer = dc.next();
		assertEquals("load_transfer", transfer.get("event"));
		assertEquals("5", transfer.get("step"));
		assertEquals("tapstore", transfer.get("platform"));
		assertEquals("s1", transfer.get("store"));

		CanonDcSender.sendOfficialChannelInfo("he", "he201403271557396214");
		Map<String, String> official = dc.next();
		assertEquals("he", official.get("channel"));
		assertEquals("he201403271557396214", official.get("code"));
		// The platform set earlier still holds: settings persist across events until they are
		// changed.
		assertEquals("tapstore", official.get("platform"));
	}

	@Test
	public void withoutUrlNothingIsSent() throws Exception {
		// A null url and key put the sender into its do-nothing state.
		CanonDcSender.init(null, null);
		CanonDcSender.sendLoadTransferInfo("lost");
		// Posts leave in call order: the first one to arrive is the one sent after a url was set.
		CanonDcSender.init(dc.url("/dc"), "k1");
		CanonDcSender.sendLoadTransferInfo("kept");
		assertEquals("kept", dc.next().get("step"));
	}

	@Test
	public void notificationClickCarriesTaskIdAndGameUserId() throws Exception {
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		// init with a url is needed both to set the DC url and so that setGameUserId does not
		// throw.
		GspEnvironment.getInstance().init(app, dc.url("/gsp"), new GspModuleCallback(app));
		GspEnvironment.getInstance().setGameUserId("u42");
		GspDcAgent.dcOnclickNotification_89(app, "task-9");
		Map<String, String> click = dc.next();
		assertEquals("/gsp", click.get("path"));
		assertEquals("89", click.get("event"));
		assertEquals("task-9", click.get("taskId"));
		// userId comes from GspEnvironment, not from the call.
		assertEquals("u42", click.get("userId"));
		assertEquals(GspMetaInfo.getUuid(), click.get("uuid"));
	}
}
