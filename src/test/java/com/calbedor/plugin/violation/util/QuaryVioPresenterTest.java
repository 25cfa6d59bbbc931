/*
 * Sends the query broadcast the way another app would, then reads the result broadcast back from
 * Robolectric's list of sent intents. query puts autoid and certid into ACTION_QUARY_VIOLATION.
 * result then looks for an ACTION_VIOLATION_RESULT whose key is autoid/certid and whose returncode
 * is the expected one: 0 for an answer, -1 for an error. Each test picks a car whose server data
 * leads down one branch, and some tests also check which server paths were hit.
 */
package com.calbedor.plugin.violation.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.calbedor.plugin.violation.ServerSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.server.ReplacementServer;

/**
 * The branches of a query by broadcast, each with a car of the replacement server's
 * garage (stubs/server/data.json): plate prefix to city, registration, 122, agent task, 122 after an
 * agent task, errors.
 */
@RunWith(RobolectricTestRunner.class)
public class QuaryVioPresenterTest {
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
	public void carWithoutRecordsHasNoViolations() {
		Intent result = query("103", "1003", 0);
		assertEquals("您当前没有违章", result.getStringExtra("result"));
		// The default of -9 tells a missing extra apart from a real 0.
		assertEquals(0, result.getIntExtra("totalnumber", -9));
		assertEquals(0, result.getIntExtra("totalscore", -9));
		assertEquals(0, result.getIntExtra("totalpay", -9));
	}

	@Test
	public void carWithoutCaridIsRegisteredBeforeTheQuery() {
		// The garage knows this car with carid 0: addorupdatecar gives it one, and the query with
		// that id finds the records of its plate (京A -> 110100).
		Intent result = query("12528258", "8419578", 0);
		assertTrue(result.getIntExtra("carid", 0) > 0);
		assertEquals("罚款300元扣3分", result.getStringExtra("result"));
		assertEquals(2, result.getIntExtra("totalnumber", -9));
		assertEquals(3, result.getIntExtra("totalscore", -9));
		assertEquals(300, result.getIntExtra("totalpay", -9));
	}

	@Test
	public void city122ReportsOnlyTheCount() {
		// 辽A -> 210100, a 122 city: the count without totals.
		Intent result = query("104", "1004", 0);
		assertEquals("2条违章", result.getStringExtra("result"));
		assertEquals(2, result.getIntExtra("totalnumber", -9));
		// For a 122 city the totals are not put in at all, not even as 0.
		assertFalse(result.hasExtra("totalscore"));
		assertFalse(result.hasExtra("totalpay"));
	}

	@Test
	public void agentTaskCityIsAnsweredAfterTheTaskIsSubmitted() {
		// 粤S -> 441900: the answer is a task; AgentTask fetches its page and submittask turns it
		// into records.
		Intent result = query("105", "1005", 0);
		assertEquals("罚款200元扣6分", result.getStringExtra("result"));
		assertEquals(1, result.getIntExtra("totalnumber", -9));
	}

	@Test
	public void city122WithAgentTaskIsCountedThroughPecc122() {
		// 鲁A -> 370100: a 122 answer with a task; AgentTask fetches its page and
		// pecc122/submitagentdata turns it into the count.
		Intent result = query("108", "1008", 0);
		assertEquals("2条违章", result.getStringExtra("result"));
		assertEquals(2, result.getIntExtra("totalnumber", -9));
		// paths() lists the request paths the server has seen, which shows that the count came
		// through this route.
		assertTrue(server.paths().contains("/platform/carserver/pecc122/submitagentdata"));
	}

	@Test
	public void errorsAreAnsweredWithReturncodeMinusOne() {
		// 鲁I is not in VIO_CONFIG.
		assertEquals("车牌号异常,点击修改资料", query("106", "1006", -1).getStringExtra("errorMessage"));
		// 粤B -> 440300 asks for a captcha.
		assertEquals("违章查询需填写验证码,请点击查看详情", query("107", "1007", -1).getStringExtra("errorMessage"));
		// A car the server does not know.
		assertEquals("违章查询错误,点击补充资料", query("999", "9999", -1).getStringExtra("errorMessage"));
	}

	@Test
	public void failedTaskSubmissionIsAnsweredWithAnError() {
		// 粤S55555: the agent's page is an error, so submittask refuses the task.
		assertEquals("违章查询错误,点击补充资料", query("110", "1010", -1).getStringExtra("errorMessage"));
		assertTrue(server.paths().contains("/platform/carserver/violation/submittask"));
	}

	private static Intent query(String autoid, String certid, int returncode) {
		Context app = RuntimeEnvironment.getApplication();
		// setPackage keeps the broadcast inside this app, so the app's own receiver gets it.
		Intent intent = new Intent("com.miravex.autohome.ACTION_QUARY_VIOLATION");
		intent.setPackage(app.getPackageName());
		intent.putExtra("autoid", autoid);
		intent.putExtra("certid", certid);
		app.sendBroadcast(intent);
		// The result carries the pair as its key, for example 103/1003, and that is how the
		// results of different queries are told apart.
		String key = autoid + "/" + certid;
		// Because the wait is for one given returncode, a query that ends the other way times out
		// here instead of failing an assertion.
		ServerSupport.waitUntil(() -> result(key, returncode) != null);
		return result(key, returncode);
	}

	private static Intent result(String key, int returncode) {
		// getBroadcastIntents also holds the query broadcasts themselves and earlier results, so
		// each intent is matched on action, key and code.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// A result without a returncode reads as -9, so it never matches 0 or -1.
			if ("com.miravex.autohome.ACTION_VIOLATION_RESULT".equals(intent.getAction()) && key.equals(intent.getStringExtra("key"))
					&& intent.getIntExtra("returncode", -9) == returncode) {
				return intent;
			}
		}
		return null;
	}
}
