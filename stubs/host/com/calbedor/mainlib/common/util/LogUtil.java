// Stand-in for the host app's log helper: writes to android.util.Log.
package com.calbedor.mainlib.common.util;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "LogUtil";

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
