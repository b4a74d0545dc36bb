/*
 * Draws one bitmap scaled and shifted by a shared zoom state, and redraws whenever that state
 * notifies its observers. setImageZoomState unregisters the view from any earlier state before
 * registering on the new one, so only the latest state triggers redraws.
 */
package com.calbedor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calbedor.jiangmen.imagezoom.ImageZoomState;

import java.util.Observable;
import java.util.Observer;

/**
 * 按 ImageZoomState 缩放、平移显示图片：缩放 1 时整图适应视图并居中
 */
@SuppressWarnings("deprecation")
public class ImageZoomView extends View implements Observer {
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final RectF mRectDst = new RectF();
	private Bitmap mBitmap;
	private ImageZoomState mState;

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		mBitmap = bitmap;
		invalidate();
	}

	public void setImageZoomState(ImageZoomState state) {
		if (mState != null) {
			mState.deleteObserver(this);
		}
		mState = state;
		mState.addObserver(this);
		invalidate();
	}

	@Override
	public void update(Observable observable, Object data) {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap != null && mState != null) {
			// At zoom 1 the whole image fits: a 400x200 bitmap in a 200x200 view gives min(0.5,
			// 1.0) = 0.5 and is drawn 200x100.
			float fScale = mState.getZoom()
					* Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
			float fWidth = mBitmap.getWidth() * fScale;
			float fHeight = mBitmap.getHeight() * fScale;
			// The image is centered first, then offset by the pan; in the example above with zero
			// pan, the top is (200 - 100) / 2 = 50.
			float fLeft = (getWidth() - fWidth) / 2 + mState.getPanX();
			float fTop = (getHeight() - fHeight) / 2 + mState.getPanY();
			mRectDst.set(fLeft, fTop, fLeft + fWidth, fTop + fHeight);
			canvas.drawBitmap(mBitmap, null, mRectDst, mPaint);
		}
	}
}
