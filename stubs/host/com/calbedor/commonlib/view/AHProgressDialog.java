// Stand-in for the host library's progress dialog (com.calbedor.commonlib.view.AHProgressDialog):
// a plain Dialog that shows the view it is given.
package com.calbedor.commonlib.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

public class AHProgressDialog extends Dialog {

    public AHProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Builds the dialog around contentView, shows it and returns it. */
    public static AHProgressDialog show(Context context, View contentView, boolean cancelable) {
        AHProgressDialog dialog = new AHProgressDialog(context);
        dialog.setContentView(contentView);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
