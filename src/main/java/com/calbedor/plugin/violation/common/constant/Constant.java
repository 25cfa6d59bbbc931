/*
 * Shared string constants: the API base URL, the client version, URL scheme prefixes, the plugin
 * package name and the platform version tag.
 */
package com.calbedor.plugin.violation.common.constant;

public class Constant {
	public static final String API_URL240 = "http://app.api.violation.example/autov5.6.0";
	public static final String CLIENT_VERSION = "1.6.0";
	public static final String HTTPS = "https://";
	
	/**
	 * Holds the same prefix as HTTPS, so the two are interchangeable.
	 */
	public static final String HTTP_SCHEME = "https://";
	
	public static final String PACKAGE_NAME = "com.calbedor.plugin.violation";
	
	public static final String VERSION = "platform_v8.2.0";
}
