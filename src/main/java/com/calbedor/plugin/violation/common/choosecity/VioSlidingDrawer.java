/*
 * Extends SlidingDrawer so that a horizontal swipe drags the handle and content sideways by hand
 * and, on release, closes or opens the drawer depending on how far it moved. Both views must be
 * passed to setView first, and without a handle, move events are not consumed.
 */
package com.calbedor.plugin.violation.common.choosecity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SlidingDrawer;

public class VioSlidingDrawer extends SlidingDrawer {

	public VioSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VioSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	private View mHandleView;
	private View mContentView;
	
	public void setView(View handl, View content){
		this.mHandleView = handl;
		this.mContentView = content;
	}
	
	/**
	 * Raw screen coordinates of the last down seen by onInterceptTouchEvent; onTouchEvent measures
	 * its drags from mStartX.
	 */
	private int mStartX, mStartY;

	// 纵向滑动不拦截，横向滑动超过阈值时拦截
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartX = (int) ev.getRawX();
			mStartY = (int) ev.getRawY();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			int disy = (int) ev.getRawY() - mStartY;
			int disx = (int) ev.getRawX() - mStartX;
			// Vertical movement is tested first: dx 8 with dy 2 intercepts, while dx 8 with dy 4
			// leaves the touch to the child.
			if (Math.abs(disy) > 3) {
				return false;
			} else if (Math.abs(disx) > 5) {
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int dis = (int)(event.getRawX()) - mStartX;
			if(mHandleView != null){
				// A leftward drag, or a handle already left of zero, snaps both views back to x 0.
				if(mHandleView.getLeft() < 0 || dis < 0){
					mContentView.layout(0+mHandleView.getMeasuredWidth(), 0, mContentView.getMeasuredWidth()+mHandleView.getMeasuredWidth(), getMeasuredHeight());
					mHandleView.layout(0, 0, mHandleView.getMeasuredWidth(), getMeasuredHeight());
				}else{					
					mContentView.layout(dis+mHandleView.getMeasuredWidth(), 0, dis+mContentView.getMeasuredWidth()+mHandleView.getMeasuredWidth(), getMeasuredHeight());
					mHandleView.layout(dis, 0, dis+mHandleView.getMeasuredWidth(), getMeasuredHeight());
				}
				return true;
			}
			return false;
		}else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP){
			int dis = (int)(event.getRawX()) - mStartX;
			// A release 11 or more pixels right of the start closes the drawer; anything less,
			// including a leftward release, opens it.
			if(dis > 10){
				close();
			}else{
				open();
			}
			return true;
		}
		return true;
	}
}
