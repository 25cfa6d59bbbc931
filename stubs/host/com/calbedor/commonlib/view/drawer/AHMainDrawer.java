// Stand-in for the host library's layered drawer (com.calbedor.commonlib.view.drawer.AHMainDrawer).
// The main panel (title bar with cancel/finish, then getMainView()) is the first child; the
// second and third levels are AHChildDrawer panels laid over it with a left inset, hidden until
// openSubDrawer()/openThirdDrawer(). The whole drawer is hidden until openDrawer().
package com.calbedor.commonlib.view.drawer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.commonlib.tools.ScreenUtils;
import com.calbedor.commonlib.view.AHChildDrawer;

public abstract class AHMainDrawer extends FrameLayout {

    protected Context context;
    /** When true, a touch on the part of a lower level left uncovered closes the top child level. */
    protected boolean isAutoCloseSubDrawer = true;

    private View mainView;
    private View subView;
    private AHChildDrawer subDrawer;
    private AHChildDrawer thirdDrawer;

    public AHMainDrawer(Context context) {
        super(context);
        init(context);
    }

    public AHMainDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        mainView = getMainView();
        subView = getSubView();
        View thirdView = getThirdView();

        AHChildDrawer.OnCancelListener childCancel = this instanceof AHChildDrawer.OnCancelListener
                ? (AHChildDrawer.OnCancelListener) this : null;

        LinearLayout mainPanel = new LinearLayout(context);
        mainPanel.setOrientation(LinearLayout.VERTICAL);
        mainPanel.setBackgroundColor(Color.WHITE);
        mainPanel.addView(makeMainTitleBar(), new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (mainView != null) {
            mainPanel.addView(mainView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
        addView(mainPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int inset = ScreenUtils.dpToPxInt(context, 40);
        subDrawer = new AHChildDrawer(context, getSubTitleName(), subView, childCancel);
        LayoutParams subLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        subLp.leftMargin = inset;
        addView(subDrawer, subLp);
        thirdDrawer = new AHChildDrawer(context, getThirdTitleName(), thirdView, childCancel);
        LayoutParams thirdLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        thirdLp.leftMargin = inset * 2;
        addView(thirdDrawer, thirdLp);

        // Touches do not fall through to what lies under an open drawer.
        setClickable(true);
        setVisibility(GONE);
    }

    private View makeMainTitleBar() {
        RelativeLayout bar = new RelativeLayout(context);
        bar.setBackgroundColor(Color.rgb(0xF2, 0xF2, 0xF2));
        int pad = ScreenUtils.dpToPxInt(context, 12);

        TextView cancel = makeBarText("取消", Color.rgb(0x33, 0x66, 0xCC), pad);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
                onClickCancel();
            }
        });
        RelativeLayout.LayoutParams cancelLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cancelLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cancelLp.addRule(RelativeLayout.CENTER_VERTICAL);
        bar.addView(cancel, cancelLp);

        TextView title = makeBarText(getTitleName(), Color.BLACK, pad);
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        bar.addView(title, titleLp);

        TextView finish = makeBarText("完成", Color.rgb(0x33, 0x66, 0xCC), pad);
        finish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickFinish();
                closeDrawer();
            }
        });
        RelativeLayout.LayoutParams finishLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        finishLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        finishLp.addRule(RelativeLayout.CENTER_VERTICAL);
        bar.addView(finish, finishLp);
        return bar;
    }

    private TextView makeBarText(String text, int color, int pad) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    public View findMainViewById(int id) {
        return mainView == null ? null : mainView.findViewById(id);
    }

    public View findSubViewById(int id) {
        return subView == null ? null : subView.findViewById(id);
    }

    /** Shows the drawer at its main level. */
    public void openDrawer() {
        subDrawer.close();
        thirdDrawer.close();
        setVisibility(VISIBLE);
    }

    /** Hides the drawer and all its levels. */
    public void closeDrawer() {
        subDrawer.close();
        thirdDrawer.close();
        setVisibility(GONE);
    }

    public void openSubDrawer() {
        subDrawer.open();
    }

    public void openThirdDrawer() {
        thirdDrawer.open();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isAutoCloseSubDrawer && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            AHChildDrawer top = thirdDrawer.isOpen() ? thirdDrawer : subDrawer.isOpen() ? subDrawer : null;
            if (top != null && ev.getX() < top.getLeft()) {
                top.close();
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public abstract View getMainView();

    public abstract View getSubView();

    protected abstract View getThirdView();

    public abstract String getTitleName();

    protected abstract String getSubTitleName();

    protected abstract String getThirdTitleName();

    public abstract void onClickFinish();

    public abstract void onClickCancel();
}
