/*
 * Shows a news channel whose leading run of "top"-flagged documents becomes an image gallery
 * header instead of plain rows. getTopHeadView scans the start of the data list, collects
 * consecutive documents whose "top" param is "1" (up to AppConstants.MAINPAGE_TOPPIC_MAX_SIZE),
 * builds a gallery with one indicator dot per collected document, and returns how many documents
 * it used together with the header view. getView binds a simple title and time row for one
 * position. getDataList removes the leading top-flagged run from the base class's list on pages
 * after the first.
 */
package com.calbedor.listtype;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.jiangmen.R;
import com.calbedor.jiangmen.adapter.ImageSwitcherAdapter;
import com.calbedor.persistent.Document;
import com.calbedor.util.AppConstants;
import com.calbedor.view.CMyTextView;
import com.calbedor.widget.GuideGallery;

import java.util.ArrayList;
import java.util.List;

public class TopPicNormalList extends BaseListTypeHandler {

	@SuppressWarnings("unchecked")
	public List topPicDataList;
	/**
	 * Points at the gallery of the most recently built header and is replaced on each
	 * getTopHeadView call.
	 */
	public GuideGallery images_ga;
	
	@SuppressWarnings("unchecked")
	@Override
	public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, int position, List _dataList, int _channelId) {
		Document data = (Document) _dataList.get(position);
		

			// A recycled row is reused as is; inflating with attachToRoot false leaves adding the
			// row to the list itself.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.normallist_item_layout, parent, false);
		CMyTextView docTitle = (CMyTextView) convertView.findViewById(R.id.doc_title);
		int maxlength = docTitle.getMaxLength();
		String sTitle = data.getTitle();
		TextView releaseTime = (TextView) convertView.findViewById(R.id.doc_release_time);
		// The title is cut to the text view's own max length before display.
		docTitle.setText(CMyTextView.filterString(sTitle, maxlength));
		releaseTime.setText(data.getCrTime());
		return convertView;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Object[] getTopHeadView(List _dataList, Activity _appActivity, int _channelId) {

		this.topPicDataList = new ArrayList();
		int nUsedSise = 0;
		
			// Stops at whichever comes first: the size limit, the end of the list, or the first
			// document without the flag. For example, with items [top, normal, top] only the first
			// is used and nUsedSise ends at 1, even though the third is flagged.
			for (int i = 0; i < AppConstants.MAINPAGE_TOPPIC_MAX_SIZE; i++) {
				if (i > _dataList.size() - 1) {
					// 顶部头条图实际长度达不到顶图领域的最大限度时，停止循环
					break;
				} else {
					Document doc = (Document) _dataList.get(i);
					// Putting the constant first means a document with no "top" key gives false
					// instead of throwing.
					if ("1".equals(doc.getParams().get("top"))) {
						// 将带顶标识的新闻加到图片顶图的数据源中
						topPicDataList.add(doc);
						nUsedSise++;
					} else {
						// 一旦发现不带顶部的标志的新闻，立即停止循环构造图片顶图的数据
						break;
					}
				}
			}
		
		
		// 首页的图片顶图
		LayoutInflater viewInflater = (LayoutInflater) _appActivity.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because the header is returned to the caller rather than
		// attached here.
		View picLayout = viewInflater
				.inflate(R.layout.imageswitcher, null, false);
		this.images_ga = (GuideGallery) picLayout.findViewById(R.id.image_wall_gallery);
		ImageSwitcherAdapter imageAdapter = new ImageSwitcherAdapter(topPicDataList, _appActivity, _channelId);
		images_ga.setAdapter(imageAdapter);

		LinearLayout pointLinear = (LinearLayout) picLayout
				.findViewById(R.id.gallery_point_linear);
		// One dot per gallery item, with the first one drawn as current, matching the gallery's
		// starting position.
		for (int i = 0; i < topPicDataList.size(); i++) {
			ImageView pointView = new ImageView(_appActivity);
			if (i == 0) {
				pointView
						.setBackgroundResource(R.drawable.feature_point_cur);
			} else {
				pointView.setBackgroundResource(R.drawable.feature_point);
			}
			pointLinear.addView(pointView);
		}
		
		// Callers must unpack the array by position: index 0 is the Integer count of documents
		// used, index 1 is the header view.
		return new Object[]{nUsedSise, picLayout};
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List getDataList(int _channelId, int _pageIndex, int _dataRequestMode) {
		List data =  super.getDataList(_channelId, _pageIndex, _dataRequestMode);
		// On page 0 the flagged run stays in the list for getTopHeadView to count. Later pages
		// drop their leading run: [top, top, normal, top] gives ntop 2 and removes the first two,
		// while the later top item stays.
		if (_pageIndex > 0) {
			int ntop = 0;
			int len = data.size();
			for (int i = 0; i < len; i++) {
				if ("1".equals(((Document)data.get(i)).getParams().get("top"))) {
					ntop++;
				}else {
					break;
				}
			}
			// The run is counted first and then removed from index 0, because removing inside the
			// counting loop would shift the remaining indices under it.
			for (int j = 0; j < ntop; j++) {
				data.remove(0);
				
			}
		}
		return data;
	}
}
