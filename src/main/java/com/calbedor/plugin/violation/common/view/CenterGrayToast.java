/*
 * Shows a toast centred on screen whose view is built in code: a vertical LinearLayout with the
 * center_toast_bg background wrapping one centred 16sp TextView. Both constructors store their
 * arguments and then call init, which builds the views and installs them with setView. setText
 * later changes the label on that same TextView.
 */
package com.calbedor.plugin.violation.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.mainlib.common.util.ResUtil;
import com.calbedor.plugin.violation.R;

/**
 * 居中的提示Toast
 */
public class CenterGrayToast extends Toast {
    private Context context;
    private LinearLayout layout;
    private TextView tv;
    private String showText;

    public CenterGrayToast(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * showText must be assigned before init runs, because init copies it into the TextView; the
     * one-argument constructor leaves it null, which init turns into an empty string.
     */
    public CenterGrayToast(Context context, String showText) {
        super(context);
        this.context = context;
        this.showText = showText;
        init();
    }

    /**
     * 初始化操作
     */
    private void init() {
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.center_toast_bg));
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tv = new TextView(context);
        tv.setText(TextUtils.isEmpty(showText) ? "" : showText);
        tv.setTextColor(ResUtil.getColor(context, "ahlib_textcolor09"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        tv.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(param);
        layout.addView(tv);
        setView(layout);
        // Centre gravity with zero x and y offsets puts the toast in the middle of the screen
        // whatever the size of its view.
        setGravity(Gravity.CENTER, 0, 0);
    }

    /**
     * 设置显示的文本信息
     */
    public CenterGrayToast setText(String showText) {
        // Overloads Toast.setText for String arguments and updates the custom TextView; null or
        // empty text becomes "". It returns this so a call can chain into show().
        this.showText = showText;
        tv.setText(TextUtils.isEmpty(showText) ? "" : showText);
        return this;
    }
}
