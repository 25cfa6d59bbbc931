// Stand-in for the host library's progress dialog with a message
// (com.calbedor.commonlib.view.alert.AHCustomProgressDialog): a spinner beside the text.
package com.calbedor.commonlib.view.alert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbedor.commonlib.tools.ScreenUtils;

public class AHCustomProgressDialog extends Dialog {

    public AHCustomProgressDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = ScreenUtils.dpToPxInt(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);
        root.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.BLACK);
        text.setPadding(pad, 0, 0, 0);
        root.addView(text);
        setContentView(root);
        setCancelable(true);
    }
}
