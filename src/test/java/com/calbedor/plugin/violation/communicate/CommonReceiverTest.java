/*
 * Sends the host's query broadcast to this app's package with autoid and certid extras, then looks
 * for the answering result broadcast among those Robolectric has recorded. The answer is matched
 * by action and by a "key" extra of the form "autoid/certid". The first case waits for the
 * server's answer for car 102/1002 and checks every total it carries. The second leaves certid out
 * and expects an error answer after only one pass of the main looper, with no wait for the server.
 */
package com.calbedor.plugin.violation.communicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calbedor.plugin.violation.ServerSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.server.ReplacementServer;

/** The host's query broadcast reaches the manifest's receiver and is answered by a result broadcast. */
@RunWith(RobolectricTestRunner.class)
public class CommonReceiverTest {
	private ReplacementServer server;

	@Before
	public void setUp() {
		// A fresh server for each test, stopped in tearDown.
		server = ServerSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void queryBroadcastIsAnsweredWithTheCarsViolations() {
		send("102", "1002");
		// The answer depends on a server round trip off the main thread, so the test polls rather
		// than idling once.
		ServerSupport.waitUntil(() -> result("102/1002") != null);
		Intent result = result("102/1002");
		// The -9 defaults make a missing extra fail visibly instead of matching a real 0 or -1.
		assertEquals(0, result.getIntExtra("returncode", -9));
		assertEquals("罚款100元扣2分", result.getStringExtra("result"));
		assertEquals(1, result.getIntExtra("totalnumber", -9));
		assertEquals(2, result.getIntExtra("totalscore", -9));
		assertEquals(100, result.getIntExtra("totalpay", -9));
		assertEquals(5001, result.getIntExtra("carid", -9));
		assertEquals(102, result.getIntExtra("autoid", -9));
		assertEquals(1002, result.getIntExtra("certid", -9));
		assertEquals("粤A54321", result.getStringExtra("licensenum"));
	}

	@Test
	public void missingIdIsAnsweredWithAnErrorAtOnce() {
		// With certid null, the expected key spells it as "null".
		send("103", null);
		shadowOf(Looper.getMainLooper()).idle();
		Intent result = result("103/null");
		assertNotNull(result);
		assertEquals(-1, result.getIntExtra("returncode", -9));
		assertEquals("违章查询错误,点击补充资料", result.getStringExtra("errorMessage"));
	}

	private static void send(String autoid, String certid) {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("com.miravex.autohome.ACTION_QUARY_VIOLATION");
		intent.setPackage(app.getPackageName());
		intent.putExtra("autoid", autoid);
		intent.putExtra("certid", certid);
		app.sendBroadcast(intent);
	}

	private static Intent result(String key) {
		// The recorded list also holds the query broadcast itself; the action check leaves it out.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.miravex.autohome.ACTION_VIOLATION_RESULT".equals(intent.getAction()) && key.equals(intent.getStringExtra("key"))) {
				return intent;
			}
		}
		return null;
	}
}
