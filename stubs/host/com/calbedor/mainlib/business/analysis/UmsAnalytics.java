// Stand-in for the host app's analytics client: events and page views are written to the log.
package com.calbedor.mainlib.business.analysis;

import android.util.Log;

import com.calbedor.mainlib.common.user.UserHelper;
import com.calbedor.mainlib.common.util.DeviceHelper;

public class UmsAnalytics {
	private static final String TAG = "UmsAnalytics";

	public static int getUserId() {
		return UserHelper.getUserId();
	}

	public static String getDeviceID() {
		return DeviceHelper.getIMEI();
	}

	public static void postEventWithParams(String event, UmsParams params) {
		Log.i(TAG, "event " + event + " " + params);
	}

	/** Page view begins (host base activity and fragment). */
	public static void pvBegin(String label, UmsParams params) {
		Log.i(TAG, "pv begin " + label + " " + params);
	}

	/** Page view ends (host base activity and fragment). */
	public static void pvEnd(String label, UmsParams params) {
		Log.i(TAG, "pv end " + label + " " + params);
	}
}
