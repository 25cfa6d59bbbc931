// Stand-in for the host library's sectioned list with a letter index
// (com.calbedor.commonlib.view.headerlistview.AHQuickIndexListView). The index letters are drawn in
// a strip at the right edge; touching one scrolls to its section and shows the letter in a popup
// over the content view given to initOverlay.
package com.calbedor.commonlib.view.headerlistview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calbedor.commonlib.tools.ScreenUtils;

import java.util.ArrayList;

public class AHQuickIndexListView extends AHPinnedHeaderListView {

    private ArrayList<LetterListView.LetterEntity> letters;
    private final int stripWidth;
    private final int maxCellHeight;
    private final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean indexTouching;

    private View overlayAnchor;
    private TextView overlayText;
    private PopupWindow overlay;

    public AHQuickIndexListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stripWidth = ScreenUtils.dpToPxInt(context, 20);
        maxCellHeight = ScreenUtils.dpToPxInt(context, 18);
        letterPaint.setColor(Color.rgb(0x33, 0x66, 0xCC));
        letterPaint.setTextAlign(Paint.Align.CENTER);
        letterPaint.setTextSize(ScreenUtils.dpToPxInt(context, 12));
    }

    /** The item at (section, position) of the sectioned adapter, or null without one. */
    public Object getItem(int section, int position) {
        SimpleSectionAdapter<?> adapter = sectionAdapter(getAdapter());
        return adapter == null ? null : adapter.getItem(section, position);
    }

    /** The index letters; null or empty shows no index. */
    public void setLetters(ArrayList<LetterListView.LetterEntity> letters) {
        this.letters = letters;
        invalidate();
    }

    public void scrollToTop() {
        setSelection(0);
    }

    public void initOverlay(Activity activity, View contentView) {
        dismissPopup();
        overlayAnchor = contentView;
        overlayText = new TextView(activity);
        overlayText.setTextColor(Color.WHITE);
        overlayText.setTextSize(36);
        overlayText.setGravity(Gravity.CENTER);
        overlayText.setBackgroundColor(Color.argb(0xAA, 0, 0, 0));
        int size = ScreenUtils.dpToPxInt(activity, 80);
        overlay = new PopupWindow(overlayText, size, size);
        overlay.setTouchable(false);
        overlay.setFocusable(false);
    }

    public void dismissPopup() {
        if (overlay != null && overlay.isShowing()) {
            overlay.dismiss();
        }
    }

    private boolean hasLetters() {
        return letters != null && !letters.isEmpty();
    }

    private int cellHeight() {
        return Math.min(getHeight() / letters.size(), maxCellHeight);
    }

    private int indexTop() {
        return (getHeight() - cellHeight() * letters.size()) / 2;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!hasLetters() || getHeight() == 0) {
            return;
        }
        int cell = cellHeight();
        int top = indexTop();
        float x = getWidth() - stripWidth / 2f;
        for (int i = 0; i < letters.size(); i++) {
            canvas.drawText(letters.get(i).letter, x, top + cell * i + cell * 0.8f, letterPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            indexTouching = hasLetters() && getHeight() > 0 && ev.getX() >= getWidth() - stripWidth;
        }
        if (!indexTouching) {
            return super.dispatchTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            indexTouching = false;
            dismissPopup();
        } else {
            selectLetterAt(ev.getY());
        }
        return true;
    }

    private void selectLetterAt(float y) {
        int cell = Math.max(cellHeight(), 1);
        int i = (int) ((y - indexTop()) / cell);
        i = Math.max(0, Math.min(letters.size() - 1, i));
        LetterListView.LetterEntity entity = letters.get(i);
        SimpleSectionAdapter<?> adapter = sectionAdapter(getAdapter());
        if (adapter != null && entity.section >= 0 && entity.section < adapter.getSectionCount()) {
            setSelection(getHeaderViewsCount() + adapter.getPositionForSection(entity.section));
        }
        if (overlay != null && overlayAnchor != null && overlayAnchor.getWindowToken() != null) {
            overlayText.setText(entity.letter);
            if (!overlay.isShowing()) {
                overlay.showAtLocation(overlayAnchor, Gravity.CENTER, 0, 0);
            }
        }
    }
}
