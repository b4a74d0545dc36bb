/*
 * Turns drags into pan changes on an ImageZoomState. A move counts as a drag once the finger
 * leaves the touch-slop box around the down point. From then on, each move adds the offset since
 * the last event to the pan and notifies the observers.
 */
package com.calbedor.jiangmen.imagezoom;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 拖动平移图片；未拖动的点击仍交给视图自身的点击处理
 */
public class SimpleImageZoomListener implements View.OnTouchListener {
	private ImageZoomState mState;
	private float mDownX, mDownY, mLastX, mLastY;
	private boolean mDragged = false;

	public void setZoomState(ImageZoomState state) {
		mState = state;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = x;
			mDownY = mLastY = y;
			mDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int nSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
			// Example with a slop of 16 px and a down point at (100,100): a move to (110,105)
			// stays a tap, while a move to (120,100) starts a drag.
			if (Math.abs(x - mDownX) > nSlop || Math.abs(y - mDownY) > nSlop) {
				mDragged = true;
			}
			if (mDragged && mState != null) {
				mState.setPan(mState.getPanX() + x - mLastX, mState.getPanY() + y - mLastY);
				mState.notifyObservers();
				// The last point advances only while dragging, so the first drag move adds the
				// whole offset from the down point: 100 to 120 adds 20 to pan X.
				mLastX = x;
				mLastY = y;
			}
			break;
		}
		// Returns false until a drag starts, so taps reach the view's own click handling; once
		// dragged, every event is consumed.
		return mDragged;
	}
}
