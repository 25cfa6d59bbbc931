// Stand-in for the host app's event counter helper: counts are written to the log.
package com.calbedor.mainlib.business.analysis;

import android.util.Log;

public class UMengHelper {
	public static void addUMengCount(String eventId, String label) {
		Log.i("UMengHelper", "count " + eventId + " " + label);
	}
}
