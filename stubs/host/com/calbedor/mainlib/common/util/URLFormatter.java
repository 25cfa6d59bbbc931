// Stand-in for the host app's URL builder: appends name/value pairs to a URL as an encoded query string.
package com.calbedor.mainlib.common.util;

import android.net.Uri;

import org.apache.http.NameValuePair;

import java.util.List;

public class URLFormatter {
	/** How the pairs are carried: HTML_PARAM = in the query string. */
	public enum EParamType {
		HTML_PARAM
	}

	/** Common parameters added to the caller's: PM = the client platform mark, pm=2 (Android). */
	public enum EParamInfo {
		PM
	}

	private final String mFormatUrl;

	public URLFormatter(EParamType type, EParamInfo info, List<NameValuePair> params, String url) {
		StringBuilder sb = new StringBuilder(url);
		appendQuery(sb, params);
		if (info == EParamInfo.PM) {
			appendPair(sb, "pm", "2");
		}
		mFormatUrl = sb.toString();
	}

	public String getFormatUrl() {
		return mFormatUrl;
	}

	/** The url with the pairs, in list order, as its query string. */
	public static String getEqualsListsReqURL(String url, List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder(url);
		appendQuery(sb, params);
		return sb.toString();
	}

	private static void appendQuery(StringBuilder sb, List<NameValuePair> params) {
		if (params != null) {
			for (NameValuePair pair : params) {
				appendPair(sb, pair.getName(), pair.getValue());
			}
		}
	}

	private static void appendPair(StringBuilder sb, String name, String value) {
		sb.append(sb.indexOf("?") < 0 ? '?' : '&');
		sb.append(Uri.encode(name)).append('=').append(value == null ? "" : Uri.encode(value));
	}
}
