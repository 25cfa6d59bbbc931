/*
 * Drives ProxyExecutor with the one agent task the server hands out when a car of city 441900 is
 * added, and records each isSuccess the callback reports. ProxyExecutor.getTaskCount is static, so
 * both tests share it and each must leave it at 0. One test stops the server before setTask, so
 * the agent cannot reach its host. The other cancels at once and checks that no report follows.
 */
package com.calbedor.plugin.violation.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.net.error.AHError;
import com.calbedor.plugin.violation.ServerSupport;
import com.calbedor.plugin.violation.bean.VioAddCarResult;
import com.calbedor.plugin.violation.bean.VioCarEntity;
import com.calbedor.plugin.violation.bean.VioTaskBackResult;
import com.calbedor.plugin.violation.bean.VioTaskEntity;
import com.calbedor.plugin.violation.request.VioAddOrModifyCarServant;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import replacement.server.ReplacementServer;

/** The agent task executor: what it reports when the agent cannot reach its host, and after a cancel. */
@RunWith(RobolectricTestRunner.class)
public class ProxyExecutorTest {

	private ReplacementServer server;
	private Activity activity;
	private final List<Boolean> reports = new ArrayList<Boolean>();
	private final ProxyExecutor.ExecutorCallback callback = new ProxyExecutor.ExecutorCallback() {
		@Override
		public void callback(VioTaskBackResult result, boolean isSuccess) {
			reports.add(isSuccess);
		}
	};

	@Before
	public void setUp() {
		server = ServerSupport.startServer();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void agentThatCannotReachItsHostReportsFailureAndFreesTheCount() {
		// The tasks come from the server's add-car answer, so they are fetched before the server
		// is stopped.
		List<VioTaskEntity> tasks = agentTasks();
		server.stop();
		new ProxyExecutor(activity).setTask(tasks, callback);
		// Right after setTask, the one task is counted as running.
		assertEquals(1, ProxyExecutor.getTaskCount());
		ServerSupport.waitUntil(() -> !reports.isEmpty());
		assertEquals("[false]", reports.toString());
		// Reporting the failure also brings the count back to 0.
		assertEquals(0, ProxyExecutor.getTaskCount());
		server = ServerSupport.startServer(); // for tearDown
	}

	@Test
	public void cancelledExecutorReportsNothingAndResetsTheCount() throws InterruptedException {
		ProxyExecutor executor = new ProxyExecutor(activity);
		executor.setTask(agentTasks(), callback);
		// The count is already 0 as soon as cancelTask returns.
		executor.cancelTask();
		assertEquals(0, ProxyExecutor.getTaskCount());
		// This idles the main looper for about a second, long enough for any late callback to have
		// been delivered.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(reports.toString(), reports.isEmpty());
		assertEquals(0, ProxyExecutor.getTaskCount());
	}

	/** Adds a car in 东莞 as the add-car screen does; the answer hands out its agent task. */
	private List<VioTaskEntity> agentTasks() {
		VioCarEntity car = new VioCarEntity();
		car.setCarNum("粤S22222");
		car.setCityIds("441900");
		// Holds either the parsed answer or the error text. It is an array because the anonymous
		// listener can only change the contents of a final local.
		final Object[] answer = new Object[1];
		new VioAddOrModifyCarServant().addCar(car, false, null, new ResponseListener<VioAddCarResult>() {
			@Override
			public void onReceiveData(VioAddCarResult data, EDataFrom dataFrom, Object tag) {
				answer[0] = data;
			}

			@Override
			public void onFailure(AHError error, Object tag) {
				answer[0] = error.errorMsg;
			}
		});
		ServerSupport.waitUntil(() -> answer[0] != null);
		// On a failure, the error text becomes the assertion message.
		assertTrue(String.valueOf(answer[0]), answer[0] instanceof VioAddCarResult);
		List<VioTaskEntity> tasks = ((VioAddCarResult) answer[0]).taskList;
		assertEquals(1, tasks.size());
		return tasks;
	}
}
