// Stand-in for the host library's pull-to-refresh list
// (com.calbedor.commonlib.view.refreshableview.AHRefreshableListView). A touch that starts with the
// list at its top, drags down at least PULL_THRESHOLD_DP and is released calls onRefresh(), while
// pull refresh is enabled and no refresh is running; onRefreshComplete() ends the refresh. The state
// is drawn as a text band over the top of the list. With load-more enabled, releasing a touch while
// the last row is visible calls onLoadMore().
package com.calbedor.commonlib.view.refreshableview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.calbedor.commonlib.tools.ScreenUtils;

public class AHRefreshableListView extends ListView {

    private static final int PULL_THRESHOLD_DP = 60;

    private static final int IDLE = 0;
    private static final int PULLING = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;

    private RefreshableView.OnRefreshListener refreshListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean loadingMore;

    private int state = IDLE;
    private boolean tracking;
    private float startY;
    private float pullDistance;
    private final int threshold;
    private final Paint bandPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AHRefreshableListView(Context context) {
        this(context, null);
    }

    public AHRefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = ScreenUtils.dpToPxInt(context, PULL_THRESHOLD_DP);
        bandPaint.setColor(Color.rgb(0xEE, 0xEE, 0xEE));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(ScreenUtils.dpToPxInt(context, 14));
    }

    public void setOnRefreshListener(RefreshableView.OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
        if (!enabled && state != REFRESHING) {
            tracking = false;
            setState(IDLE);
        }
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /** Ends a running refresh (and a running load-more). */
    public void onRefreshComplete() {
        loadingMore = false;
        tracking = false;
        setState(IDLE);
    }

    private void setState(int newState) {
        state = newState;
        invalidate();
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = false;
                startPullIfAtTop(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    startPullIfAtTop(ev);
                } else {
                    pullDistance = Math.max(0, ev.getY() - startY);
                    setState(pullDistance >= threshold ? RELEASE_TO_REFRESH : PULLING);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (tracking) {
                    tracking = false;
                    if (state == RELEASE_TO_REFRESH) {
                        setState(REFRESHING);
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        }
                    } else {
                        setState(IDLE);
                    }
                }
                if (loadMoreEnabled && !loadingMore && state != REFRESHING && getCount() > 0
                        && getLastVisiblePosition() == getCount() - 1 && refreshListener != null) {
                    loadingMore = true;
                    refreshListener.onLoadMore();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    tracking = false;
                    setState(IDLE);
                }
                break;
        }
        boolean handled = super.onTouchEvent(ev);
        return handled || tracking;
    }

    private void startPullIfAtTop(MotionEvent ev) {
        if (pullRefreshEnabled && state != REFRESHING && isAtTop()) {
            tracking = true;
            startY = ev.getY();
            pullDistance = 0;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (state == IDLE) {
            return;
        }
        float band = state == REFRESHING ? threshold : Math.min(pullDistance, threshold);
        if (band <= 0) {
            return;
        }
        canvas.drawRect(0, 0, getWidth(), band, bandPaint);
        String text = state == REFRESHING ? "正在刷新..." : state == RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新";
        canvas.drawText(text, getWidth() / 2f, band / 2f + textPaint.getTextSize() / 3f, textPaint);
    }
}
