/*
 * Initializes the Baidu map SDK with the plugin context on creation, registers network
 * configuration, and passes a key from native code to PlatformAPI.
 */
package com.calbedor.plugin.violation;

import com.calbedor.framework.core.PluginContext;
import com.calbedor.mainlib.core.AHBaseApplication;
import com.calbedor.net.AHNetConfigs;
import com.calbedor.plugin.violation.common.constant.PlatformAPI;
import com.baidu.mapapi.SDKInitializer;

public final class BaseApplication extends AHBaseApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(PluginContext.getInstance().getContext());
		AHNetConfigs.getInstance().regist(getContext());
		PlatformAPI.setKey(getk());
	}
	// API key supplied by the native "sk" library
	private native String getk();
	static {
        // Runs once when the class loads, so getk is bound before onCreate calls it.
        System.loadLibrary("sk");
    }
}
