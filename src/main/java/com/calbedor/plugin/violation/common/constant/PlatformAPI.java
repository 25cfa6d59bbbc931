/*
 * Lazily derives two API keys from one seed supplied by BlackBox and caches them in static fields.
 * Either getter that finds its key empty fetches the seed and runs setKey, which fills both keys
 * at once.
 */
package com.calbedor.plugin.violation.common.constant;

import android.text.TextUtils;

import com.calbedor.mainlib.common.util.BlackBox;
import com.calbedor.plugin.violation.common.util.Lg;

public class PlatformAPI {

	/**
	 * Stays null until setKey receives a valid seed; once set it is never overwritten.
	 */
	private static String vioKey = null;

	private static String platformAPIKey = null;


	/**
	 * A seed that fails setKey's checks leaves the key empty, so null is returned and the next
	 * call fetches again.
	 */
	public static synchronized String getVioKey() {
		if (TextUtils.isEmpty(vioKey)) {
			String signChar = BlackBox.getInstance().getk();
			setKey(signChar);
		}
		return vioKey;
	}

	public static synchronized String getVioV955Key() {
		return "YOUR_VIO_V955_KEY";
	}

	public static synchronized String getPlatformAPIKey() {
		if (TextUtils.isEmpty(platformAPIKey)) {
			String signChar = BlackBox.getInstance().getk();
			setKey(signChar);
		}
		return platformAPIKey;
	}

	// Derives both keys from an 18-character seed: padded with "7" and "3", then sliced.
	public final static void setKey(String key) {
		Lg.v("api0k");
		if (TextUtils.isEmpty(key) || key.length() != 18) {
			return;
		}
		String k = ("7" + key.toLowerCase() + "3");
		String k1 = k.substring(0, 0 + 8);
		String k2 = k.substring(10, 10 + 10);

		// Each key is written only while empty, so a later call cannot replace a key that is
		// already set.
		if (TextUtils.isEmpty(vioKey)) {
			vioKey = k1;
		}
		if (TextUtils.isEmpty(platformAPIKey)) {
			platformAPIKey = k2;
		}
	}
}
