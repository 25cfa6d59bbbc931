/*
 * Runs Wz122WebView's WebViewClient against a local HTTP server to check which requests it fetches
 * itself. For a URL matching the catch list, the client fetches the page, forwards the request's
 * headers and keeps the page's own mime type and charset. The fetched bytes go both to the view's
 * callback and back to the WebView as the response. Other URLs and form POSTs get null, so the
 * WebView loads them itself. A URL matching the stop list is handed to ACTION_VIEW and not loaded.
 */
package com.calbedor.plugin.violation.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The 122 web view fetches catch-list URLs itself and hands stop-list URLs to ACTION_VIEW. */
@RunWith(RobolectricTestRunner.class)
public class Wz122WebViewTest {
	private static final byte[] PAGE = "<html>122 查询</html>".getBytes(java.nio.charset.StandardCharsets.UTF_8);

	private HttpServer server;
	private String base;
	/**
	 * Holds the X-From header of the last request the server got, or null when that request had
	 * none.
	 */
	private final AtomicReference<String> header = new AtomicReference<>();

	@Before
	public void setUp() throws Exception {
		// Port 0 on loopback picks a free port; a backlog of 0 leaves the queue size to the system
		// default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			header.set(exchange.getRequestHeaders().getFirst("X-From"));
			exchange.getResponseHeaders().set("Content-Type", "text/html");
			// The exact length is sent, so the body goes out with a fixed length instead of in
			// chunks.
			exchange.sendResponseHeaders(200, PAGE.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(PAGE);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void catchListIsFetchedAndStopListGoesToActionView() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Wz122WebView web = new Wz122WebView(activity);
		web.setCatchUrlList(new ArrayList<>(Collections.singletonList(base + "/m/")));
		web.setStopHerfList(new ArrayList<>(Arrays.asList("alipays://", "weixin://")));
		AtomicReference<String> gotUrl = new AtomicReference<>();
		AtomicReference<byte[]> gotBytes = new AtomicReference<>();
		web.setCallback((url, pageContents) -> {
			gotUrl.set(url);
			gotBytes.set(pageContents);
		});
		// This is the client Wz122WebView installed on itself; calling its methods directly takes
		// the place of the WebView's own calls.
		WebViewClient client = shadowOf(web).getWebViewClient();

		// A catch-list URL: fetched by the client, its bytes reach the view's callback and the WebView.
		WebResourceResponse response = client.shouldInterceptRequest(web, base + "/m/query?id=1");
		// The URL is under base/m/, so the client fetched it itself and passed it to the callback.
		assertEquals(base + "/m/query?id=1", gotUrl.get());
		assertArrayEquals(PAGE, gotBytes.get());
		// The body is read once, yet the callback and the WebView's response both get the same
		// bytes.
		assertArrayEquals(PAGE, readAll(response.getData()));
		assertEquals("text/html", response.getMimeType());

		// The request form forwards the page's headers.
		WebResourceRequest request = new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(base + "/m/img.png"); }
			public boolean isForMainFrame() { return false; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return false; }
			public String getMethod() { return "GET"; }
			// The request's own header, X-From: 122, must reach the server, which stores it in the
			// header field.
			public Map<String, String> getRequestHeaders() { return Collections.singletonMap("X-From", "122"); }
		};
		assertArrayEquals(PAGE, readAll(client.shouldInterceptRequest(web, request).getData()));
		assertEquals("122", header.get());

		// Outside the catch list the WebView loads the resource itself.
		gotUrl.set(null);
		// base/other is outside base/m/, so the null return leaves the load to the WebView and the
		// callback is not called.
		assertNull(client.shouldInterceptRequest(web, base + "/other"));
		assertNull(gotUrl.get());

		// A stop-list URL goes to ACTION_VIEW and is not loaded; any other URL is.
		assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("weixin://wap/pay?prepayid=1"), view.getData());
		// An ordinary URL returns false and starts no activity.
		assertFalse(client.shouldOverrideUrlLoading(web, base + "/m/next"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void caughtPageKeepsItsCharsetAndAPostIsLeftToTheWebView() throws Exception {
		byte[] gbk = "<html>违章</html>".getBytes("GBK");
		// HttpServer picks the context with the longest matching path, so /m/gbk answers here
		// instead of the root context.
		server.createContext("/m/gbk", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=GBK");
			exchange.sendResponseHeaders(200, gbk.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(gbk);
			}
		});
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Wz122WebView web = new Wz122WebView(activity);
		web.setCatchUrlList(new ArrayList<>(Collections.singletonList(base + "/m/")));
		AtomicReference<String> gotUrl = new AtomicReference<>();
		web.setCallback((url, pageContents) -> gotUrl.set(url));
		WebViewClient client = shadowOf(web).getWebViewClient();

		// The page's charset, not the platform default, and the bare mime type.
		WebResourceResponse response = client.shouldInterceptRequest(web, base + "/m/gbk");
		// The client passes on the bare mime type and takes the encoding from the charset
		// parameter, GBK here, rather than a default.
		assertEquals("text/html", response.getMimeType());
		assertEquals("GBK", response.getEncoding());

		// A form POST has no body to replay: the WebView sends it itself.
		gotUrl.set(null);
		// A POST gets null before any fetch, so the callback stays silent.
		assertNull(client.shouldInterceptRequest(web, request(base + "/m/query", "POST")));
		assertNull(gotUrl.get());
	}

	private static WebResourceRequest request(String url, String method) {
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return true; }
			public String getMethod() { return method; }
			public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
		};
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		// Reads until read gives -1. With a 1024-byte buffer a blocking read never returns 0, so
		// the > 0 test stops only at end of stream.
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
