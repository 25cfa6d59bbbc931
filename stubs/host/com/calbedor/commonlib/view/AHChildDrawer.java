// Stand-in for the host library's child drawer panel (com.calbedor.commonlib.view.AHChildDrawer):
// a panel with a title bar (back button and title) above a content view. AHMainDrawer uses it
// for its second and third levels.
package com.calbedor.commonlib.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.commonlib.tools.ScreenUtils;

public class AHChildDrawer extends LinearLayout {

    /** Told when the back button of a child panel has closed that panel. */
    public interface OnCancelListener {
        void onChildCancel();
    }

    private OnCancelListener cancelListener;

    public AHChildDrawer(Context context, String title, View content, OnCancelListener listener) {
        super(context);
        cancelListener = listener;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        setClickable(true);

        RelativeLayout bar = new RelativeLayout(context);
        bar.setBackgroundColor(Color.rgb(0xF2, 0xF2, 0xF2));
        int pad = ScreenUtils.dpToPxInt(context, 12);
        TextView back = new TextView(context);
        back.setText("返回");
        back.setTextColor(Color.rgb(0x33, 0x66, 0xCC));
        back.setPadding(pad, pad, pad, pad);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                if (cancelListener != null) {
                    cancelListener.onChildCancel();
                }
            }
        });
        RelativeLayout.LayoutParams backLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backLp.addRule(RelativeLayout.CENTER_VERTICAL);
        bar.addView(back, backLp);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(pad, pad, pad, pad);
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        bar.addView(titleView, titleLp);

        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (content != null) {
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
        setVisibility(GONE);
    }

    public void open() {
        setVisibility(VISIBLE);
    }

    public void close() {
        setVisibility(GONE);
    }

    public boolean isOpen() {
        return getVisibility() == VISIBLE;
    }
}
