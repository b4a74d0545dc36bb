/*
 * Renders Document rows with a title, creation time, a shortened abstract and a thumbnail, leaving
 * data loading to BaseListTypeHandler. getView reuses the recycled row when one is given, resets
 * the image to a placeholder, and starts an asynchronous load of the list-size icon variant.
 */
package com.calbedor.listtype;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.jiangmen.R;
import com.calbedor.jiangmen.asyncimage.MyImageCallback;
import com.calbedor.persistent.Document;
import com.calbedor.util.AppConstants;
import com.calbedor.util.StringHelper;
import com.calbedor.util.Tool;
import com.calbedor.view.CMyTextView;

import java.util.List;

public class PicTitleList extends BaseListTypeHandler
{

	@Override
	public View getView(LayoutInflater inflater, View convertView,
			ViewGroup parent, int position, List _dataList, int _channelId)
	{
		// Items are expected to be Document objects; another type throws ClassCastException.
		Document data = (Document) _dataList.get(position);

		View v = convertView;
		if (v == null)
		{
			v = inflater.inflate(R.layout.textpiclist_item_layout,
					parent, false);
		}
		TextView tv = (TextView) v.findViewById(R.id.doc_title);
		tv.setText(data.getTitle());
		TextView datetv = (TextView) v.findViewById(R.id.doc_date);
		datetv.setText(data.getCrTime());
		CMyTextView desctv = (CMyTextView) v.findViewById(R.id.desc_title);
		int maxlength = desctv.getMaxLength();
		// The abstract is passed through CMyTextView.filterString with the view's own max length,
		// so the limit comes from the view rather than from this class.
		desctv.setText(CMyTextView.filterString(data.getAbstract(), maxlength));
		ImageView imageView = (ImageView) v.findViewById(R.id.doc_img);
		// The placeholder is reset on every bind because rows are recycled; otherwise the previous
		// document's image would linger until the new one arrives.
		imageView.setImageResource(R.drawable.piclistview_default);
		String sImageUrl = Tool.getSpecialImageUrl(data.getIcon(), AppConstants.SIZE_PIC_TITLE_LIST);
		// An empty converted URL skips loading and leaves the placeholder; a non-null bitmap
		// returned right away is shown at once.
		if (!StringHelper.isEmpty(sImageUrl))
		{
			Bitmap image = asyncImageLoader.loadBitmap(sImageUrl, _channelId,
					imageView, new MyImageCallback());

			if (image != null)
			{
				imageView.setImageBitmap(image);
			}
		}

		return v;
	}

}
