// Stand-in for the host library's toast helper (com.calbedor.commonlib.view.alert.AHToastUtil).
package com.calbedor.commonlib.view.alert;

import android.content.Context;
import android.widget.Toast;

public class AHToastUtil {

    /** type: 0 plain, 1 success, 2 failure. Every type shows the text as a short Toast; call show(). */
    public static Toast makeText(Context context, int type, String text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    /** A progress dialog showing text; the caller shows and dismisses it. */
    public static AHCustomProgressDialog makeTextForProgress(Context context, String text) {
        return new AHCustomProgressDialog(context, text);
    }
}
