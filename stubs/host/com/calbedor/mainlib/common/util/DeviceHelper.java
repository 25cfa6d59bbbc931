// Stand-in for the host app's device ids: the Android id when there is one, else fixed placeholders.
package com.calbedor.mainlib.common.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public class DeviceHelper {
	/** No telephony here: the IMEI is a fixed 15-digit placeholder. */
	public static String getIMEI() {
		return "000000000000000";
	}

	public static String getUniqueId(Context context) {
		String id = context == null ? null
				: Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return TextUtils.isEmpty(id) ? "0000000000000000" : id;
	}
}
