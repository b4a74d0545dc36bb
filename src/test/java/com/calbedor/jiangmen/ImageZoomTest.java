/*
 * Opens document 1001's picture in the zoom screen and checks where the image is drawn after
 * fitting, after zooming in and after zooming out twice. It also checks that tapping the image
 * toggles the zoom controls. drawnAt lays a view out at exactly 200x200 and draws it onto a canvas
 * that records the destination rectangle of drawBitmap instead of painting.
 */
package com.calbedor.jiangmen;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.ZoomControls;

import com.calbedor.jiangmen.imagezoom.ImageViewZoomActivity;

import org.junit.Test;

/**
 * 看大图：详情页的图片打开缩放界面，放大、缩小，点图片隐藏与显示缩放按钮。
 */
public class ImageZoomTest extends AppTestCase {
	/** 把视图画在 200x200 上，记下图片画到的位置与大小 */
	private static RectF drawnAt(View _view) {
		_view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		_view.layout(0, 0, 200, 200);
		RectF drawn = new RectF();
		// Overriding this drawBitmap overload captures where the view asks to draw. A later call
		// overwrites an earlier one.
		_view.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap _bitmap, Rect _src, RectF _dst, Paint _paint) {
				drawn.set(_dst);
			}
		});
		return drawn;
	}

	@Test
	public void zoomInAndOutAndHideTheControls() {
		DocumentDetailActivity detail = DocumentDetailTest.openDoc(this, 1001);
		View picture = detail.findViewById(R.id.doc_at_img);
		waitFor(() -> picture.getVisibility() == View.VISIBLE);
		picture.performClick();
		ImageViewZoomActivity zoom = startNext(detail, ImageViewZoomActivity.class);
		waitFor(() -> zoom.findViewById(R.id.imagezoomcontent).getVisibility() == View.VISIBLE);
		View image = zoom.findViewById(R.id.zoomView);
		ZoomControls controls = zoom.findViewById(R.id.zoomCtrl);

		// 适应 200x200：640x480 的图居中画成 200x150
		assertEquals(new RectF(0, 25, 200, 175), drawnAt(image));
		// The zoom buttons are found by the platform's "zoomIn" and "zoomOut" ids inside
		// ZoomControls.
		controls.findViewById(app.getResources().getIdentifier("zoomIn", "id", "android")).performClick();
		// Zoomed in to 1.25 times the fitted size, 250x187.5, still centered, so it overhangs the
		// 200-pixel view by 25 on each side horizontally.
		assertEquals(new RectF(-25, 6.25f, 225, 193.75f), drawnAt(image));
		View zoomOut = controls.findViewById(app.getResources().getIdentifier("zoomOut", "id", "android"));
		zoomOut.performClick();
		zoomOut.performClick();
		// After two zoom-outs the image is 150x112.5, three quarters of the fitted size, centered
		// with 25 pixels of margin on the left and right.
		assertEquals(new RectF(25, 43.75f, 175, 156.25f), drawnAt(image));

		assertEquals(View.VISIBLE, controls.getVisibility());
		image.performClick();
		assertEquals(View.GONE, controls.getVisibility());
		image.performClick();
		assertEquals(View.VISIBLE, controls.getVisibility());
	}
}
