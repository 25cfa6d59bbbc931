// Stand-in for the host app's screen helpers: dp to pixels.
package com.calbedor.commontools.android;

import android.content.Context;

public class ScreenUtils {
	public static int dpToPxInt(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
