/*
 * Tests BaseServant's request path against a local HttpServer on a loopback port the OS picks. The
 * server's address is published through the AHNetConfigs server property, so servants send their
 * requests there. The handler picks a fixed body by path suffix and counts down a one-shot latch.
 * Tests then pump Robolectric's paused main looper until every Recorder has had a callback. The
 * cases cover signature order independence, the three routes into onFailure, and silence after
 * cancel.
 */
package com.calbedor.plugin.violation.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calbedor.net.AHNetConfigs;
import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.net.datachecker.CheckerResult;
import com.calbedor.net.datachecker.IDataChecker;
import com.calbedor.net.error.AHError;
import com.calbedor.plugin.violation.common.bean.BaseResult;
import com.calbedor.plugin.violation.request.VioDelCarServant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseServantTest {

	private HttpServer server;
	/**
	 * Starts at 1, so it only shows that the first request was answered; noCallbackAfterCancel
	 * uses it to know the response has been sent.
	 */
	private final CountDownLatch served = new CountDownLatch(1);

	/** Answers every path with a fixed body: /parse "{}", /check and /del a failing returncode. */
	@Before
	public void setUp() throws Exception {
		// Port 0 asks the OS for any free port; backlog 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				String path = ex.getRequestURI().getPath();
				// Suffixes are tested in order: a path ending in deleteQueryCar gets returncode
				// 103, one ending in /check gets 7, and anything else, /parse included, gets "{}".
				String body = path.endsWith("deleteQueryCar") ? "{\"returncode\":103,\"message\":\"login invalid\"}"
						: path.endsWith("/check") ? "{\"returncode\":7,\"message\":\"no\"}" : "{}";
				byte[] bytes = body.getBytes("UTF-8");
				// The length is given in bytes, not characters, so a non-ASCII body would still be
				// sent with its full length.
				ex.sendResponseHeaders(200, bytes.length);
				OutputStream out = ex.getResponseBody();
				out.write(bytes);
				out.close();
				// Counted only after the body is closed, so a waiter knows the whole answer has
				// left the server.
				served.countDown();
			}
		});
		server.start();
		// Set after start() so the bound port is known; every servant built afterwards sends to
		// it.
		System.setProperty(AHNetConfigs.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void signatureCoversTheSetOfPairsNotTheirOrder() {
		// A null checker is enough here because only the signature is computed and nothing is
		// sent.
		BaseServant<String> servant = new TestServant(null);
		Map<String, String> a = new LinkedHashMap<String, String>();
		a.put("v", "1.6.0");
		a.put("auth", null);
		a.put("carid", "5");
		Map<String, String> b = new LinkedHashMap<String, String>();
		b.put("carid", "5");
		b.put("v", "1.6.0");
		b.put("auth", null);
		// Both maps hold the same three pairs, one with a null value, in different insertion
		// orders; equal results, with key "k" and with a null key, show that order does not count.
		assertEquals(servant.getPostSignature(a, "k"), servant.getPostSignature(b, "k"));
		assertEquals(servant.getPostSignature(a, null), servant.getPostSignature(b, null));
		b.put("carid", "6");
		// Changing one value from 5 to 6 must change the signature.
		assertNotEquals(servant.getPostSignature(a, "k"), servant.getPostSignature(b, "k"));
	}

	@Test
	public void parseErrorFailedCheckAndReturncodeReachOnFailure() {
		Recorder<String> parse = new Recorder<String>();
		// TestServant.parseData always throws, so the "{}" body reaches onFailure with code -1 and
		// the exception's message.
		new TestServant(null).getData("https://api.example/x/parse", parse);
		Recorder<String> check = new Recorder<String>();
		new TestServant(new IDataChecker() {
			@Override
			public CheckerResult checkData(String data) {
				return new CheckerResult(false, 7, "no");
			}
		}).getData("https://api.example/x/check", check);
		Recorder<BaseResult> del = new Recorder<BaseResult>();
		// The real delete servant's path ends in deleteQueryCar, so the server's 103 answer must
		// come through as the error.
		new VioDelCarServant().del(5, del);
		// The three requests run at once; the assertions below hold only after each Recorder has
		// seen its data or its error.
		waitFor(parse, check, del);

		assertEquals(-1, parse.error.errorcode);
		assertEquals("bad data", parse.error.errorMsg);
		assertEquals(7, check.error.errorcode);
		assertEquals("no", check.error.errorMsg);
		assertEquals(103, del.error.errorcode);
		assertEquals("login invalid", del.error.errorMsg);
		assertTrue(parse.started && check.started && del.started);
	}

	@Test
	public void noCallbackAfterCancel() throws Exception {
		Recorder<String> rec = new Recorder<String>();
		TestServant servant = new TestServant(null);
		servant.getData("https://api.example/x/parse", rec);
		// Cancelled right after sending, before any answer can be handled on the main looper.
		servant.cancel();
		// Waits up to 10 s for the server to have answered, so any callback would already be on
		// its way.
		assertTrue(served.await(10, TimeUnit.SECONDS));
		// Thirty rounds of pumping with 10 ms sleeps give a posted callback about 300 ms to show
		// up.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNull(rec.error);
		assertEquals(false, rec.received);
	}

	/**
	 * Polls for at most 10 s, pumping the main looper each round; a recorder counts as done once
	 * it holds an error or has received data.
	 */
	private static void waitFor(Recorder<?>... recorders) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean done = true;
			for (Recorder<?> r : recorders) {
				done &= r.error != null || r.received;
			}
			if (done) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
		throw new AssertionError("no callback within 10 s");
	}

	/**
	 * Lets a test choose the data checker while every parse fails.
	 */
	private static class TestServant extends BaseServant<String> {
		private final IDataChecker checker;

		TestServant(IDataChecker checker) {
			this.checker = checker;
		}

		@Override
		public String parseData(String data) {
			throw new RuntimeException("bad data");
		}

		@Override
		public IDataChecker getDataChecker() {
			return checker;
		}
	}

	/**
	 * Records which callbacks arrived; the fields are read by the test thread after it pumps the
	 * looper.
	 */
	private static class Recorder<T> extends ResponseListener<T> {
		boolean started;
		boolean received;
		AHError error;

		@Override
		public void onReceiveData(T data, EDataFrom dataFrom, Object tag) {
			received = true;
		}

		@Override
		public void onFailure(AHError error, Object tag) {
			this.error = error;
		}

		@Override
		public void onStart(Object tag) {
			started = true;
		}
	}
}
