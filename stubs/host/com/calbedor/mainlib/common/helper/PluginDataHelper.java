// Stand-in for the host app's plug-in data bridge: asks the Uri's content provider, which answers through getType.
package com.calbedor.mainlib.common.helper;

import android.net.Uri;

import com.calbedor.mainlib.core.AHBaseApplication;

public class PluginDataHelper {
	/** The provider's answer for the Uri (a JSON string), or null when no provider answers. */
	public static String getData(Uri uri) {
		return AHBaseApplication.getContext().getContentResolver().getType(uri);
	}
}
