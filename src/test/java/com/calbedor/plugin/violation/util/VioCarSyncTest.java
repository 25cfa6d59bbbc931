/*
 * Sends the logout broadcast and then the login broadcast, and judges the outcome only by what is
 * logged under the tag violation. Logout must log nothing that mentions VioCarSync. Login must log
 * the start of dumping the synced cars and must not log onFailure.
 */
package com.calbedor.plugin.violation.util;

import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowLog;

import replacement.server.ReplacementServer;

/** The login broadcast sends the synccar request; the logout broadcast does nothing. */
@RunWith(RobolectricTestRunner.class)
public class VioCarSyncTest {
	private ReplacementServer server;

	@Before
	public void setUp() {
		server = ServerSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void loginSyncsTheCarsAndLogoutDoesNothing() {
		// Clears earlier output so that lines from other tests do not count.
		ShadowLog.clear();
		send("com.miravex.autohome.ACTION_VIOLATION_LOGOUT_STATE_CHANGE");
		// Idling delivers the logout broadcast to its receiver before the log is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(logged("VioCarSync"));

		send("com.miravex.autohome.ACTION_VIOLATION_LOGIN_STATE_CHANGE");
		// Logged once the server has answered the synccar request.
		ServerSupport.waitUntil(() -> logged("VioCarSync, dump vio car to DB start"));
		assertFalse(logged("onFailure"));
	}

	private static void send(String action) {
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
	}

	private static boolean logged(String text) {
		// Only lines under the tag violation are searched, by substring.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("violation")) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}
}
