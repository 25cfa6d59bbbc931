/*
 * Checks that AgentTask sends a task's postdada to the task's host and port, then posts the
 * outcome to the given handler with the task as obj. On success the message has what 0x1000 and
 * the reply is stored as agentdata; a refused connection gives what 0x2000. The test peer reads
 * the request up to end of stream before it answers, so a reply only comes back if AgentTask
 * signals the end of what it sends.
 */
package com.calbedor.plugin.violation.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calbedor.plugin.violation.bean.VioTaskEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgentTaskTest {

	private Message received;

	private Handler handler;

	@Before
	public void setUp() {
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// This keeps a copy, because the platform recycles the message once handleMessage
				// returns.
				received = Message.obtain(msg);
			}
		};
	}

	@Test
	public void replyBecomesAgentdata() throws Exception {
		// Port 0 takes a free port, bound to loopback only, with a backlog of one.
		final ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread() {
			@Override
			public void run() {
				try {
					Socket s = peer.accept();
					InputStream in = s.getInputStream();
					ByteArrayOutputStream request = new ByteArrayOutputStream();
					int b;
					while ((b = in.read()) != -1) {
						request.write(b);
					}
					s.getOutputStream().write(("got " + request.toString("UTF-8")).getBytes("UTF-8"));
					s.close();
				} catch (Exception e) {
					// the test fails on the missing reply
				}
			}
		}.start();
		VioTaskEntity task = task(peer.getLocalPort());
		new AgentTask(task, handler).start();
		waitForMessage();
		peer.close();

		assertEquals(0x1000, received.what);
		assertSame(task, received.obj);
		assertEquals("got GET / HTTP/1.0\r\n\r\n", task.getAgentdata());
	}

	@Test
	public void refusedConnectionGives0x2000() throws Exception {
		// Binding and then closing gives a port that nobody listens on, so AgentTask's connect is
		// refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = closed.getLocalPort();
		closed.close();
		VioTaskEntity task = task(port);
		new AgentTask(task, handler).start();
		waitForMessage();

		assertEquals(0x2000, received.what);
		assertSame(task, received.obj);
	}

	private static VioTaskEntity task(int port) {
		VioTaskEntity task = new VioTaskEntity();
		task.setHost("127.0.0.1");
		task.setPort(port);
		task.setPostdada("GET / HTTP/1.0\r\n\r\n");
		return task;
	}

	private void waitForMessage() throws InterruptedException {
		// After 10 seconds this gives up without failing on its own; the assertions then fail on
		// the null message.
		long end = System.currentTimeMillis() + 10000;
		while (received == null && System.currentTimeMillis() < end) {
			// The handler posts to the main looper, and its messages are only run when the test
			// idles that looper here.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
