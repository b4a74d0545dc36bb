/*
 * A ScrollView that also passes each touch it receives to an optional gesture detector set by the
 * host, so the host can react to gestures such as sideways flings.
 */
package com.calbedor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 把自身处理的触摸事件同时交给手势识别器，横向滑动由宿主页面处理
 */
public class MyScrollView extends ScrollView {
	private GestureDetector m_oGestureDetector;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGestureDetector(GestureDetector _oGestureDetector) {
		m_oGestureDetector = _oGestureDetector;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean bHandled = m_oGestureDetector != null && m_oGestureDetector.onTouchEvent(ev);
		// The superclass still gets the event after the detector, even when the detector handled
		// it, so scrolling keeps working.
		return super.onTouchEvent(ev) || bHandled;
	}
}
