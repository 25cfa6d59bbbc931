// Stand-in for the host app's preference store: one SharedPreferences file per root path and version.
package com.calbedor.mainlib.business.datamanage.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class AHPreferenceBaseManager {
	private final SharedPreferences mPreferences;

	private AHPreferenceBaseManager(SharedPreferences preferences) {
		mPreferences = preferences;
	}

	/** The store named by rootPath and version; another version gets another, empty store. */
	public static AHPreferenceBaseManager initWithRootPath(Context context, String rootPath, String version) {
		String name = rootPath + "_" + version;
		return new AHPreferenceBaseManager(context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE));
	}

	public void putString(String key, String value) {
		mPreferences.edit().putString(key, value).apply();
	}

	public String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}
}
