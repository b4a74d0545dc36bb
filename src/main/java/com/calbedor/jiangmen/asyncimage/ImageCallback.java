/*
 * Receives a loaded bitmap, null on failure, for a view and URL.
 */
package com.calbedor.jiangmen.asyncimage;

import android.graphics.Bitmap;
import android.view.View;

public interface ImageCallback
{

    public void imageLoaded( Bitmap bitmap, View imageView, String imageUrl );

    
}
