/*
 * Shows one image that can be zoomed. The image URL, a channel id and an optional background color
 * resource come from the intent extras. A default picture is shown first, then AsyncImageLoader is
 * asked for the real bitmap. Whichever path delivers it, the direct return value or the callback,
 * puts it in the view, hides the loading layout and reveals the content. One ImageZoomState is
 * shared by the touch listener and the zoom buttons, so both change the same zoom, and tapping the
 * image shows or hides the buttons.
 */
package com.calbedor.jiangmen.imagezoom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ZoomControls;

import com.calbedor.jiangmen.R;
import com.calbedor.jiangmen.asyncimage.AsyncImageLoader;
import com.calbedor.jiangmen.asyncimage.ImageCallback;
import com.calbedor.view.ImageZoomView;

public class ImageViewZoomActivity extends Activity {
	private ZoomControls zoomCtrl;
	private ImageZoomView zoomView;
	private ImageZoomState zoomState;
	private SimpleImageZoomListener zoomListener;
	private RelativeLayout loadinglayout;
	private RelativeLayout mContent;
	private Bitmap bitmap;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_zoom_layout);
		zoomView = (ImageZoomView) findViewById(R.id.zoomView);
		
		loadinglayout  = (RelativeLayout) findViewById(R.id.loading_layout);
		mContent = (RelativeLayout) findViewById(R.id.imagezoomcontent);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String sImageUrl = bundle.getString("imageurl");
		int nChannelId = bundle.getInt("channelid");
		int bg = bundle.getInt("background");
		// The extra is a color resource id. When the extra is absent, getInt yields 0, which
		// leaves the view's own background as it is.
		if(bg > 0){
			zoomView.setBackgroundColor(getResources().getColor(bg));
		}
		// 首先使用默认的图片填充页面
		zoomView.setImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.piclist_default));
		// 这里未使用给定的宽高
		AsyncImageLoader loader = new AsyncImageLoader(ImageViewZoomActivity.this);
		bitmap = loader.loadBitmap(sImageUrl, nChannelId, zoomView, new ImageCallback() {

			@Override
			public void imageLoaded(Bitmap imageBitmap, View imageView,
					String imageUrl) {
				// A null result keeps the default picture, but the loading layout is still hidden,
				// so the default stays on screen.
				if(null != imageBitmap){
					((ImageZoomView) imageView).setImage(imageBitmap);
				}
				loadinglayout.setVisibility(View.GONE);
				mContent.setVisibility(View.VISIBLE);
			}
		});
		if(null != bitmap){
			zoomView.setImage(bitmap);
			loadinglayout.setVisibility(View.GONE);
			mContent.setVisibility(View.VISIBLE);
		}
		zoomState = new ImageZoomState();
		zoomListener = new SimpleImageZoomListener();
		zoomListener.setZoomState(zoomState);
		zoomCtrl = (ZoomControls) findViewById(R.id.zoomCtrl);
		setImageController();
		// 将图片与状态关联起来
		zoomView.setImageZoomState(zoomState);
		zoomView.setOnTouchListener(zoomListener);
		zoomView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFullScreen();
			}
		});
	}

	/**
	 * It setup the images, adjust the scale
	 */
	private void setImageController() {
		zoomCtrl.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each press adds a fixed 0.25, for example 1.0 to 1.25. notifyObservers passes
				// the new value to whatever observes the state.
				float z = zoomState.getZoom() + 0.25f;
				zoomState.setZoom(z);
				zoomState.notifyObservers();
			}
		});
		
		zoomCtrl.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors zoom-in, for example 1.0 to 0.75.
				float z = zoomState.getZoom() - 0.25f;
				zoomState.setZoom(z);
				zoomState.notifyObservers();
			}
		});

	}

	private void setFullScreen() {
		if (zoomCtrl != null) {
			// Only VISIBLE and GONE are toggled; an INVISIBLE control is left as it is.
			if (zoomCtrl.getVisibility() == View.VISIBLE) {
				zoomCtrl.hide();
			} else if (zoomCtrl.getVisibility() == View.GONE) {
				zoomCtrl.show();
			}
		}
	}
}
