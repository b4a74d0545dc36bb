package com.calbedor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.calbedor.jiangmen.adapter.ImageSwitcherAdapter;

/**
 * 轮转图：一次滑动翻一张图，点击图片打开对应文档
 */
@SuppressWarnings("deprecation")
public class GuideGallery extends Gallery implements AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener {

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(this);
		setOnItemSelectedListener(this);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((ImageSwitcherAdapter) getAdapter()).onClickListener(position);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// 适配器的 getView 为该位置更新宿主页面的标题和圆点（changePointView）
		getAdapter().getView(position, null, this);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
