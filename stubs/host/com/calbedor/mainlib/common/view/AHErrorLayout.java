// Stand-in for the host library's load/error state layout (com.calbedor.mainlib.common.view.AHErrorLayout).
// Error types: 1 network error, 2 loading, 3 no data, 4 loading a picture (spinner only). The type
// sets the spinner and the default text; it does not change the layout's own visibility. A click on
// the layout in an error state (1 or 3) calls the layout click listener; clicks while loading are
// swallowed.
package com.calbedor.mainlib.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AHErrorLayout extends FrameLayout {

    private static final int TYPE_NETWORK_ERROR = 1;
    private static final int TYPE_LOADING = 2;
    private static final int TYPE_NO_DATA = 3;
    private static final int TYPE_PICTURE_LOADING = 4;

    private final ProgressBar progressBar;
    private final TextView messageView;
    private int errorType;
    private View.OnClickListener layoutClickListener;

    public AHErrorLayout(Context context) {
        this(context, null);
    }

    public AHErrorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        progressBar = new ProgressBar(context);
        box.addView(progressBar);
        messageView = new TextView(context);
        messageView.setTextColor(Color.GRAY);
        messageView.setGravity(Gravity.CENTER);
        box.addView(messageView);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setBackgroundColor(Color.WHITE);
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((errorType == TYPE_NETWORK_ERROR || errorType == TYPE_NO_DATA) && layoutClickListener != null) {
                    layoutClickListener.onClick(v);
                }
            }
        });
        setErrorType(TYPE_LOADING);
    }

    public void setErrorType(int type) {
        errorType = type;
        boolean loading = type == TYPE_LOADING || type == TYPE_PICTURE_LOADING;
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        setBackgroundColor(type == TYPE_PICTURE_LOADING ? Color.TRANSPARENT : Color.WHITE);
        switch (type) {
            case TYPE_NETWORK_ERROR:
                setErrorMessage("网络请求失败，点击重试");
                break;
            case TYPE_LOADING:
                setErrorMessage("正在加载...");
                break;
            case TYPE_NO_DATA:
                setErrorMessage("暂无数据，点击重试");
                break;
            default:
                setErrorMessage(null);
                break;
        }
    }

    /** Replaces the text shown for the current type; null or empty hides the text. */
    public void setErrorMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setOnLayoutClickListener(View.OnClickListener listener) {
        layoutClickListener = listener;
    }
}
