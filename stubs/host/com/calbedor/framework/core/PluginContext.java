// Stand-in for the host app's plug-in framework context: gives plug-in code the host's application context.
package com.calbedor.framework.core;

import android.content.Context;

import com.calbedor.mainlib.core.AHBaseApplication;

public class PluginContext {
	private static final PluginContext INSTANCE = new PluginContext();

	public static PluginContext getInstance() {
		return INSTANCE;
	}

	/** The running application (the AHBaseApplication instance). */
	public Context getContext() {
		return AHBaseApplication.getContext();
	}
}
