/*
 * Sets a delivered bitmap on the ImageView only when the bitmap is non-null and the view's tag
 * still equals the requested URL.
 */
package com.calbedor.jiangmen.asyncimage;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

public class MyImageCallback implements ImageCallback
{
	@Override
	public void imageLoaded(Bitmap imageBitmap, View imageView, String imageUrl) {
		if ( imageBitmap != null && imageUrl.equals( imageView.getTag().toString() ) )  
		{
			((ImageView) imageView).setImageBitmap( imageBitmap );
		}
	}
}
