// Stands in for the host's net library (com.calbedor.net): its network settings. Reverse proxies,
// HttpDNS and anti-hijack are only remembered, never used; route() points every request at the
// server named by the system property calbedor.net.server.
package com.calbedor.net;

import android.content.Context;

public class AHNetConfigs {

	/** System property naming the server that takes every request, e.g. http://127.0.0.1:8080. */
	public static final String SERVER_PROPERTY = "calbedor.net.server";

	private static final AHNetConfigs INSTANCE = new AHNetConfigs();

	private Context context;
	private String[] reverseProxys;
	private boolean httpDNSEnable;
	private boolean reverseProxyEnable;
	private boolean antiHijackEnable;

	public static AHNetConfigs getInstance() {
		return INSTANCE;
	}

	public void regist(Context context) {
		this.context = context == null ? null : context.getApplicationContext();
	}

	public void init(Context context) {
		regist(context);
	}

	public void setReverseProxys(String[] reverseProxys) {
		this.reverseProxys = reverseProxys;
	}

	public void setHttpDNSEnable(boolean enable) {
		httpDNSEnable = enable;
	}

	public void setReverseProxyEnable(boolean enable) {
		reverseProxyEnable = enable;
	}

	public void setAntiHijackEnable(boolean enable) {
		antiHijackEnable = enable;
	}

	public boolean isHttpDNSEnable() {
		return httpDNSEnable;
	}

	public boolean isReverseProxyEnable() {
		return reverseProxyEnable;
	}

	public boolean isAntiHijackEnable() {
		return antiHijackEnable;
	}

	/**
	 * When calbedor.net.server is set, replaces scheme://host[:port] of url with its value and keeps
	 * path and query; otherwise (or for a url without a scheme) returns url unchanged.
	 */
	public static String route(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (url == null || server == null || server.length() == 0) {
			return url;
		}
		int scheme = url.indexOf("://");
		if (scheme < 0) {
			return url;
		}
		int end = url.length();
		for (int i = scheme + 3; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c == '/' || c == '?' || c == '#') {
				end = i;
				break;
			}
		}
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + url.substring(end);
	}
}
