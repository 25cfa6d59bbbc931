// Stand-in for the host library's screen helper (com.calbedor.commonlib.tools.ScreenUtils).
package com.calbedor.commonlib.tools;

import android.content.Context;

public class ScreenUtils {

    /** dp to whole pixels, rounded, with the display density of the context. */
    public static int dpToPxInt(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
