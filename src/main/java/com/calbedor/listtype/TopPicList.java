/*
 * Shows a document list whose leading documents flagged top="1" are moved into a swipeable picture
 * gallery header. getTopHeadView takes up to MAINPAGE_TOPPIC_MAX_SIZE consecutive top documents
 * from the start of the list, and builds a GuideGallery with an ImageSwitcherAdapter and one
 * indicator dot per picture. It returns the count taken along with the header view. getView
 * renders rows as title, date, abstract and thumbnail, and getDataList strips leading top
 * documents from pages after the first.
 */
package com.calbedor.listtype;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.jiangmen.R;
import com.calbedor.jiangmen.adapter.ImageSwitcherAdapter;
import com.calbedor.jiangmen.asyncimage.MyImageCallback;
import com.calbedor.persistent.Document;
import com.calbedor.util.AppConstants;
import com.calbedor.util.StringHelper;
import com.calbedor.util.Tool;
import com.calbedor.view.CMyTextView;
import com.calbedor.widget.GuideGallery;

import java.util.ArrayList;
import java.util.List;

public class TopPicList extends BaseListTypeHandler
{
	/**
	 * Rebuilt on each getTopHeadView call and handed to the gallery adapter, so it holds the
	 * latest header's documents.
	 */
	public List topPicDataList;
	public GuideGallery images_ga;

	@Override
	public View getView(LayoutInflater inflater, View convertView,
			ViewGroup parent, int position, List _dataList, int _channelId)
	{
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
		desctv.setText(CMyTextView.filterString(data.getAbstract(), maxlength));
		ImageView imageView = (ImageView) v.findViewById(R.id.doc_img);
		imageView.setImageResource(R.drawable.piclistview_default);
		String sImageUrl = Tool.getSpecialImageUrl(data.getIcon(), AppConstants.SIZE_PIC_TITLE_LIST);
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

	@Override
	public Object[] getTopHeadView(List _dataList, Activity _appActivity,
			int _channelId)
	{
		this.topPicDataList = new ArrayList();
		// Collection stops at the first document not flagged top. For example, flags 1,1,0,1 take
		// only the first two. The loop also ends at the list size or the maximum.
		int nUsedSise = 0;
		// Leading documents flagged "top" go into the picture gallery
		for (int i = 0; i < AppConstants.MAINPAGE_TOPPIC_MAX_SIZE
				&& i <= _dataList.size() - 1; i++)
		{
			Document doc = (Document) _dataList.get(i);
			// The "top" value is cast to String, so a non-String value in the params throws here.
			String sTop = (String) doc.getParams().get("top");
			if (!"1".equals(sTop))
				break;
			topPicDataList.add(doc);
			nUsedSise++;
		}

		LayoutInflater viewInflater = (LayoutInflater) _appActivity
				.getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		View picLayout = viewInflater
				.inflate(R.layout.imageswitcher, null, false);
		images_ga = (GuideGallery) picLayout
				.findViewById(R.id.image_wall_gallery);
		ImageSwitcherAdapter imageAdapter = new ImageSwitcherAdapter(
				this.topPicDataList, _appActivity, _channelId);

		images_ga.setAdapter(imageAdapter);

		LinearLayout pointLinear = (LinearLayout) picLayout
				.findViewById(R.id.gallery_point_linear);
		// One dot per gallery picture, with only the first marked as current.
		for (int i = 0; i < topPicDataList.size(); i++)
		{
			ImageView pointView = new ImageView(_appActivity);
			if (i == 0)
			{
				pointView.setBackgroundResource(R.drawable.feature_point_cur);
			}
			else
			{
				pointView.setBackgroundResource(R.drawable.feature_point);
			}
			pointLinear.addView(pointView);
		}
		// Element 0 is the boxed count of top documents used; element 1 is the inflated header
		// layout.
		return new Object[] { nUsedSise, picLayout };
	}

	@Override
	public List getDataList(int _channelId, int _pageIndex, int _dataRequestMode)
	{
		List data = super.getDataList(_channelId, _pageIndex, _dataRequestMode);
		// Later pages drop the leading "top" documents
		if (_pageIndex > 0)
		{
			// The top documents are counted first and then removed from the front, so the loop
			// never walks a list that shifts under it. For example, flags 1,1,0 give ntop 2, and
			// index 0 is removed twice.
			int ntop = 0;
			int len = data.size();
			for (int i = 0; i < len; i++)
			{
				Document doc = (Document) data.get(i);
				Object oTop = doc.getParams().get("top");
				if (!"1".equals(oTop))
					break;
				ntop++;
			}
			for (int j = 0; j < ntop; j++)
				data.remove(0);
		}
		return data;
	}
}
