/*
 * Robolectric test of VioCityConfigService against a local JDK HttpServer. The handler records
 * each request's path and decoded body, answers the first with a full config, and answers later
 * ones with only a ctimestamp. The test checks that the first request sends ctimestamp=0 and the
 * second sends the cached 20260101. It also checks that a new service instance reads the parsed
 * config back from the cache after the server stops.
 */
package com.calbedor.plugin.violation.common.choosecity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calbedor.plugin.violation.ServerSupport;
import com.calbedor.plugin.violation.common.bean.VioCityConfigResult;
import com.calbedor.plugin.violation.common.bean.VioCityEntity;
import com.calbedor.plugin.violation.common.bean.VioProvinceEntity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The city config is requested with its ctimestamp, parsed, cached, and read from the cache on the next start. */
@RunWith(RobolectricTestRunner.class)
public class VioCityConfigServiceTest {

	/**
	 * The provinces are given G before B, with a lowercase g, so checkConfig proves the keys come
	 * out uppercase and ordered B, G; 北京 omits the length fields, which checkConfig expects to
	 * read as 0.
	 */
	private static final String CONFIG = "{\"returncode\":0,\"message\":\"\",\"result\":{\"ctimestamp\":\"20260101\","
			+ "\"singleprovinceids\":[440000],\"provinces\":["
			+ "{\"provinceid\":440000,\"name\":\"广东\",\"firstletter\":\"g\",\"citys\":[{\"cityid\":440100,\"name\":\"广州\","
			+ "\"registernumlen\":6,\"framenumlen\":6,\"enginenumlen\":4,\"supportnum\":\"A,Z\",\"support\":1,\"supportoversize\":1}]},"
			+ "{\"provinceid\":110000,\"name\":\"北京\",\"firstletter\":\"B\",\"citys\":[{\"cityid\":110100,\"name\":\"北京\",\"support\":1,"
			+ "\"loginurl\":\"http://reg.example/\"}]}]}}";
	/**
	 * Same ctimestamp with no provinces: after the second update, the cached config must still be
	 * the first one.
	 */
	private static final String UNCHANGED = "{\"returncode\":0,\"message\":\"\",\"result\":{\"ctimestamp\":\"20260101\"}}";

	@Test
	public void configIsRequestedCachedAndReadFromCache() throws Exception {
		ServerSupport.newUser();
		final List<String> requests = new CopyOnWriteArrayList<String>();
		// Port 0 lets the system pick a free port, read back below to build the property.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				try {
					InputStream in = exchange.getRequestBody();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) != -1; ) {
						body.write(buf, 0, n);
					}
					String request = exchange.getRequestURI().getPath() + " " + URLDecoder.decode(body.toString("UTF-8"), "UTF-8");
					// requests grows only after the answer is written, so only the first request
					// sees it empty and gets the full config, and a growing list means that answer
					// was already sent.
					byte[] answer = (requests.isEmpty() ? CONFIG : UNCHANGED).getBytes("UTF-8");
					exchange.sendResponseHeaders(200, answer.length);
					exchange.getResponseBody().write(answer);
					requests.add(request);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
		// Overrides any address set by an earlier startServer, so the service's requests come
		// here.
		System.setProperty("calbedor.net.server", "http://127.0.0.1:" + server.getAddress().getPort());
		try {
			final VioCityConfigService service = VioCityConfigService.getInstance();
			// newUser cleared both the cache and the singleton, so this service starts without a
			// config.
			assertNull(service.getConfigFromCache());
			service.update();
			idleUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return service.getConfigFromCache() != null;
				}
			});
			assertEquals(1, requests.size());
			assertTrue(requests.get(0), requests.get(0).startsWith("/platform_v8.2.0/api/violateQuery/getCityConfigInfo "));
			// Wrapping the body in & makes contains match ctimestamp=0 as a whole parameter, not
			// as the prefix of a value such as 01.
			assertTrue(requests.get(0), ("&" + requests.get(0).split(" ", 2)[1] + "&").contains("&ctimestamp=0&"));
			checkConfig(service.getConfigFromCache());

			// A later start sends the cached ctimestamp (its answer without provinces keeps the cache).
			service.update();
			idleUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return requests.size() == 2;
				}
			});
			assertTrue(requests.get(1), ("&" + requests.get(1).split(" ", 2)[1] + "&").contains("&ctimestamp=20260101&"));
		} finally {
			server.stop(0);
		}

		// Next start with the server gone: a new service reads the config from the httpcache table.
		Field instance = VioCityConfigService.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		// With the singleton dropped, getInstance builds a new service, which must parse the
		// config from the httpcache table without the network.
		instance.set(null, null);
		checkConfig(VioCityConfigService.getInstance().getConfigFromCache());
		// Clears the cached config again so later tests start as a new user.
		ServerSupport.newUser();
	}

	/** The answer reaches the listener through the (paused) main looper. */
	private static void idleUntil(Callable<Boolean> done) throws Exception {
		// At most 500 rounds of 20 ms, about 10 s, before the final assertion reports a failure.
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	private static void checkConfig(VioCityConfigResult config) {
		assertEquals(Arrays.asList("B", "G"), new ArrayList<String>(config.mList.keySet()));
		assertEquals(Arrays.asList(440000), config.singleProvinceIdList);
		VioProvinceEntity guangdong = config.mList.get("G").get(0);
		assertEquals(440000, guangdong.getProvinceid());
		assertEquals("广东", guangdong.getName());
		VioCityEntity guangzhou = guangdong.getCityList().get(0);
		assertEquals(440100, guangzhou.getCityid());
		assertEquals("广州", guangzhou.getName());
		// The parent comes from the enclosing province's id; the city JSON has no such field.
		assertEquals(440000, guangzhou.getParent());
		assertEquals(6, guangzhou.getRegisternumlen());
		assertEquals(6, guangzhou.getFramenumlen());
		assertEquals(4, guangzhou.getEnginenumlen());
		assertEquals("A,Z", guangzhou.getSupportnum());
		assertEquals(1, guangzhou.getSupport());
		assertEquals(1, guangzhou.getSupportoversize());
		VioCityEntity beijing = config.mList.get("B").get(0).getCityList().get(0);
		assertEquals(110000, beijing.getParent());
		assertEquals("http://reg.example/", beijing.getLoginurl());
		// framenumlen, missing from 北京's JSON, reads as 0.
		assertEquals(0, beijing.getFramenumlen());
	}
}
