/*
 * Renders interview documents. Each row shows the title, the guest and time read from the
 * document's params map under "people" and "time", and a large image. Views are cached in a
 * ViewHolder stored as the row's tag. Once loaded, either right away or through the callback, the
 * image is scaled down to the screen width.
 */
package com.calbedor.listtype;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.jiangmen.R;
import com.calbedor.jiangmen.asyncimage.ImageCallback;
import com.calbedor.persistent.Document;
import com.calbedor.util.AppConstants;
import com.calbedor.util.DensityUtil;
import com.calbedor.util.StringHelper;
import com.calbedor.util.Tool;

import java.util.List;
import java.util.Map;

public class InterViewList extends BaseListTypeHandler {
	@Override
	public View getView(LayoutInflater inflater, View convertView,
			ViewGroup parent, int position, List _dataList, int _channelId) {
		Document data = (Document)_dataList.get(position);
		Map docParams = data.getParams();
		View v = convertView;
		// A fresh holder is built on every call, but it is replaced by the tagged one when a row
		// is reused; only a newly inflated row keeps it.
		ViewHolder viewHolder = new ViewHolder();
		
		if (v == null) {
			v = inflater.inflate(R.layout.interview_item_layout, parent, false);
			viewHolder.subject = (TextView)v.findViewById(R.id.subject_value);
			viewHolder.guest= (TextView)v.findViewById(R.id.guest_value);
			viewHolder.time= (TextView)v.findViewById(R.id.time_value);
			viewHolder.image = (ImageView) v.findViewById(R.id.image);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)v.getTag();
		}
		
		viewHolder.subject.setText(data.getTitle());
		viewHolder.guest.setText((String)docParams.get("people"));
		viewHolder.time.setText((String)docParams.get("time"));
		
		ImageView imageView = viewHolder.image;
		imageView.setImageResource(R.drawable.imageswitcher_default);
		
		String sImageUrl = Tool.getSpecialImageUrl(data.getIcon(), AppConstants.SIZE_INTERVIEWLIST_BIG);
		// Any size that setImageView set on an earlier use of this row is reset to wrap content
		// before the new image loads.
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		imageView.setLayoutParams(params);
		if (!StringHelper.isEmpty(sImageUrl)) {
			
			Bitmap image = asyncImageLoader.loadBitmap(sImageUrl, _channelId, imageView, new ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageBitmap, View imageView,
						String imageUrl) {
					// The loaded bitmap is applied only when its URL equals the image view's
					// current tag; a view whose tag names another URL keeps its image.
					if (imageBitmap != null && imageUrl.equals(imageView.getTag().toString())) {
						setImageView((ImageView)imageView, imageBitmap);
					}
				}
			});
			
			if (image != null) {
				setImageView(imageView, image);
			}
		}
		
		return v;
	}
	
	// Fits the bitmap to the screen width (minus 16dip margin) when it is wider
	private void setImageView(ImageView imageView, Bitmap bitmap) {
		// m_oContext must be an Activity, since the screen width comes from its window manager.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) m_oContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels - DensityUtil.dip2px(m_oContext, 16);
		
		if (width < bitmap.getWidth()) {
			// The height keeps the aspect ratio using integer math: with a width of 1032 and a
			// 2064 by 1000 bitmap, the height is 1000 * 1032 / 2064 = 500. Bitmaps no wider than
			// the space are shown at their own size.
			int height = bitmap.getHeight() * width / bitmap.getWidth();
			ViewGroup.LayoutParams params = imageView.getLayoutParams();
			params.width = width;
			params.height = height;
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.FIT_START);
			
			bitmap = Tool.getScaleBitmap(bitmap, width, height);
		}
		
		imageView.setImageBitmap(bitmap);
	}
	
	private class ViewHolder {
        public TextView subject;
        public TextView guest;
        public TextView time;
        public ImageView image;
    }

}
