// Stands in for the host's net library (com.calbedor.net): a request queue. Requests run on the
// queue's worker threads; perform() does the HTTP exchange with HttpURLConnection, always through
// AHNetConfigs.route.
package com.calbedor.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AHRequestQueue {

	private static final int METHOD_GET = 0;
	private static final int METHOD_POST = 1;
	private static final int TIMEOUT_MS = 10000;

	private final ExecutorService executor;

	public AHRequestQueue(final String tag) {
		executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
			private int count = 0;

			@Override
			public synchronized Thread newThread(Runnable r) {
				Thread t = new Thread(r, "AHRequestQueue-" + tag + "-" + (++count));
				t.setDaemon(true);
				return t;
			}
		});
	}

	/** Runs the request on one of this queue's worker threads. */
	public void add(Runnable request) {
		executor.execute(request);
	}

	/**
	 * Sends one request and returns the body of a 2xx answer. GET appends params (if any) to the
	 * query string; POST sends them as an application/x-www-form-urlencoded form, a null value as "".
	 * Throws IOException (SocketTimeoutException on a timeout) for any failure or another status.
	 */
	public static String perform(String url, int method, Map<String, String> params) throws IOException {
		String form = encode(params);
		String target = AHNetConfigs.route(url);
		if (method != METHOD_POST && form.length() > 0) {
			target += (target.indexOf('?') < 0 ? "?" : "&") + form;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setUseCaches(false);
			if (method == METHOD_POST) {
				byte[] body = form.getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new IOException("HTTP " + status + " for " + target);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				String value = e.getValue() == null ? "" : e.getValue();
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		return sb.toString();
	}
}
