/*
 * Static settings shared by the carserver calls: the base address, a signature key read once when
 * the class loads, and two Gson instances, one for server answers and one for locally cached
 * beans.
 */
package com.calbedor.plugin.violation.util;

import com.calbedor.plugin.violation.common.constant.PlatformAPI;
import com.google.gson.Gson;

/**
 * 车主服务(carserver)接口的公共项: 地址, 签名key, Gson.
 */
public class HttpsHelper {

	public static String BASE_URL = "https://mobile.app.vendor.example/platform";

	/**
	 * The key PlatformAPI.getVioKey() gives when this class loads; null while the native key is
	 * missing (the signature then uses an empty key).
	 */
	public static String SIGN_KEY = PlatformAPI.getVioKey();

	/**
	 * Parses the carserver answers (VioBaseResponse).
	 */
	public static Gson gson = new Gson();

	/**
	 * Writes and reads beans kept locally (the cached VioCacheBean list).
	 */
	public static Gson beanGson = new Gson();
}
