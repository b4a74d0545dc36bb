/*
 * Observable holder for zoom and pan. The setters only mark the state as changed, so observers
 * hear nothing until the caller runs notifyObservers, as SimpleImageZoomListener does after
 * setPan.
 */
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

	public float getZoom() {
		return mZoom;
	}

	public void setZoom(float zoom) {
		this.mZoom = zoom;
		setChanged();
	}

	public float getPanX() {
		return mPanX;
	}

	public float getPanY() {
		return mPanY;
	}

	public void setPan(float panX, float panY) {
		this.mPanX = panX;
		this.mPanY = panY;
		setChanged();
	}
}
