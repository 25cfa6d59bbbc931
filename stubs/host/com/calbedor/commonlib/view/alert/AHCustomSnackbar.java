// Stand-in for the host library's snackbar (com.calbedor.commonlib.view.alert.AHCustomSnackbar):
// the text is shown as a Toast.
package com.calbedor.commonlib.view.alert;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class AHCustomSnackbar {

    /** Shows text for about durationMs milliseconds; the anchor view is not used here. */
    public static void createTextTip(Context context, String text, View anchor, int durationMs) {
        Toast.makeText(context, text, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
