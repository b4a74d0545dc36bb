/*
 * Renders Document rows with a title, a shortened abstract and a thumbnail but no date, using a
 * layout without a time field. Binding otherwise follows the same path: reuse the recycled row,
 * reset the image placeholder, then load the list-size icon variant asynchronously.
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

public class PicTitleList2 extends BaseListTypeHandler
{

	@Override
	public View getView(LayoutInflater inflater, View convertView,
			ViewGroup parent, int position, List _dataList, int _channelId)
	{
		// Items must be Document objects; another element type throws ClassCastException.
		Document data = (Document) _dataList.get(position);

		View v = convertView;
		if (v == null)
		{
			v = inflater.inflate(
					R.layout.textpiclist_withouttime_item_layout, parent, false);
		}
		TextView tv = (TextView) v.findViewById(R.id.doc_title);
		tv.setText(data.getTitle());
		CMyTextView desctv = (CMyTextView) v.findViewById(R.id.desc_title);
		int maxlength = desctv.getMaxLength();
		// The abstract is trimmed by CMyTextView.filterString to the max length configured on the
		// view itself.
		desctv.setText(CMyTextView.filterString(data.getAbstract(), maxlength));
		ImageView imageView = (ImageView) v.findViewById(R.id.doc_img);
		// Placeholder first, since a recycled row still holds the previous image.
		imageView.setImageResource(R.drawable.piclistview_default);
		String sImageUrl = Tool.getSpecialImageUrl(data.getIcon(), AppConstants.SIZE_PIC_TITLE_LIST);
		// Icons without a usable converted URL keep the placeholder; no load is started.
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
