// Stand-in for the host app's client config: client version and debug-build flag.
package com.calbedor.mainlib.common.constant;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.calbedor.mainlib.core.AHBaseApplication;

public class AHClientConfig {
	/** System property that overrides the debug flag ("true" / "false"). */
	private static final String DEBUG_PROPERTY = "calbedor.debug";
	private static final String CLIENT_VERSION = "9.0.0";
	private static final AHClientConfig INSTANCE = new AHClientConfig();

	public static AHClientConfig getInstance() {
		return INSTANCE;
	}

	public String getAhClientVersion() {
		return CLIENT_VERSION;
	}

	/** The property when set, else whether the application is debuggable. */
	public boolean isDebug() {
		String value = System.getProperty(DEBUG_PROPERTY);
		if (value != null) {
			return Boolean.parseBoolean(value);
		}
		Context context = AHBaseApplication.getContext();
		return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
