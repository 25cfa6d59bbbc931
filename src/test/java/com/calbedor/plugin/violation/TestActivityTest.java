/*
 * Robolectric tests of TestActivity's two buttons against a fresh local server. The violation
 * button is checked through the broadcasts recorded by the application shadow: the query carries
 * autoid and certid, and the result that follows carries them joined by a slash as its key. The
 * login button is checked by creating the host's users database where the page reads it, then
 * looking for the single line the page logs under the tag onion.
 */
package com.calbedor.plugin.violation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import replacement.server.ReplacementServer;

/** The test page's two buttons. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
	private ReplacementServer server;
	private TestActivity activity;

	@Before
	public void setUp() {
		server = ServerSupport.startServer();
		activity = Robolectric.buildActivity(TestActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void violationButtonSendsTheQueryThatTheReceiverAnswers() {
		activity.findViewById(R.id.test_main_violation).performClick();
		// The wait is on the result broadcast, which comes after the query, so the query is
		// already recorded when it is looked up next.
		ServerSupport.waitUntil(() -> sent("com.miravex.autohome.ACTION_VIOLATION_RESULT") != null);
		Intent query = sent("com.miravex.autohome.ACTION_QUARY_VIOLATION");
		assertEquals("12528258", query.getStringExtra("autoid"));
		assertEquals("8419578", query.getStringExtra("certid"));
		assertEquals("12528258/8419578", sent("com.miravex.autohome.ACTION_VIOLATION_RESULT").getStringExtra("key"));
	}

	@Test
	public void loginButtonLogsACursorOfTheHostUsersTable() {
		// The host's users database, where the page looks for it (a path relative to the process's
		// working directory); made here as the host would have made it.
		File dir = new File("data/data/com.miravex.autohome/databases");
		File top = new File("data");
		// made records whether the data tree belongs to this test, so the finally block removes
		// the directories only in that case and never a tree that existed before.
		boolean made = !top.exists();
		assertTrue(dir.isDirectory() || dir.mkdirs());
		File dbFile = new File(dir, "users.db");
		try {
			SQLiteDatabase host = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
			host.execSQL("CREATE TABLE IF NOT EXISTS users (userid INTEGER, name TEXT)");
			host.close();
			// Clearing the log first makes the size check count only what the click writes.
			ShadowLog.clear();
			activity.findViewById(R.id.test_main_login).performClick();
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("onion");
			assertEquals(1, logs.size());
			assertTrue(logs.get(0).msg, logs.get(0).msg.startsWith("cursorandroid.database.sqlite.SQLiteCursor"));
		} finally {
			dbFile.delete();
			new File(dir, "users.db-journal").delete();
			if (made) {
				dir.delete();
				dir.getParentFile().delete();
				dir.getParentFile().getParentFile().delete();
				top.delete();
			}
		}
	}

	/**
	 * Returns the first recorded broadcast with this action, or null when none has been sent yet.
	 */
	private static Intent sent(String action) {
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}
}
