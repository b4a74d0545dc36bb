/*
 * Image carousel that forwards item taps and settled selections to its ImageSwitcherAdapter. A tap
 * calls the adapter's onClickListener with the position, and a selection calls the adapter's
 * getView for that position and discards the returned view.
 */
package com.calbedor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.calbedor.jiangmen.adapter.ImageSwitcherAdapter;

/**
 * 轮转图：滑动翻图，停下后由适配器更新圆点，点击图片打开对应文档
 */
@SuppressWarnings("deprecation")
public class GuideGallery extends Gallery implements AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener {

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 滑动停下后才通知选中，旁边图片的 getView 不会在其后改动圆点
		setCallbackDuringFling(false);
		setOnItemClickListener(this);
		setOnItemSelectedListener(this);
	}

	/**
	 * The adapter must be an ImageSwitcherAdapter; with any other adapter the cast throws.
	 */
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
