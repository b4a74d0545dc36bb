package com.calbedor.jiangmen.imagezoom;

import java.util.Observable;

/**
 * 图片缩放状态：缩放倍数（1 为适应屏幕）与平移（像素），改变后由 notifyObservers 通知视图
 */
@SuppressWarnings("deprecation")
public class ImageZoomState extends Observable {
	private float mZoom = 1f;
	private float mPanX = 0f;
	private float mPanY = 0f;

	public float getmZoom() {
		return mZoom;
	}

	public void setmZoom(float mZoom) {
		this.mZoom = mZoom;
		setChanged();
	}

	public float getmPanX() {
		return mPanX;
	}

	public float getmPanY() {
		return mPanY;
	}

	public void setmPan(float mPanX, float mPanY) {
		this.mPanX = mPanX;
		this.mPanY = mPanY;
		setChanged();
	}
}
