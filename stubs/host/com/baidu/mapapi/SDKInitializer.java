// Stand-in for the map SDK's initializer: nothing to load here, the stand-in map draws itself.
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

public class SDKInitializer {
	public static void initialize(Context context) {
		Log.i("SDKInitializer", "map SDK ready for " + context.getPackageName());
	}
}
