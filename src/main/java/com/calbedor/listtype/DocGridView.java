/*
 * Shows documents as a grid of cells, each with a title and icon. Data and paging come from the
 * inherited document query, so each item is a Document. Only the grid setup, the cell rendering
 * and showList returning false differ from the base handler.
 */
package com.calbedor.listtype;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.jiangmen.R;
import com.calbedor.jiangmen.asyncimage.MyImageCallback;
import com.calbedor.persistent.Document;
import com.calbedor.util.DensityUtil;
import com.calbedor.util.StringHelper;

import java.util.List;

public class DocGridView extends BaseListTypeHandler {
	
	/**
	 * Requires a GridView; columns are set to 100 dip, wider than the channel grids.
	 */
	public void preparedView(Context _context, AbsListView _gridview) {
		((GridView) _gridview).setColumnWidth(DensityUtil.dip2px(_context, 100));
		((GridView) _gridview).setBackgroundResource(R.color.content_bg);
	}
	
	@Override
	public boolean showList() {
		return false;
	}

	@Override
	public boolean isBindItemClick() {
		return true;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView,
			ViewGroup parent, int position, List _dataList, int _channelId) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.doc_gridview_item_layout, parent, false);
		}
		
		Document doc = (Document)_dataList.get(position);
		TextView tv = (TextView)v.findViewById(R.id.doc_grid_item_name);
		ImageView img = (ImageView)v.findViewById(R.id.doc_grid_item_ic);
		tv.setText(doc.getTitle());

		try {
			// The default thumbnail is shown first so a reused cell does not keep the last
			// document's image. A bitmap returned at once replaces it, and CENTER_CROP fills the
			// cell, cropping whatever overflows.
			img.setImageResource(R.drawable.channel_thumb_default);
			String sImageUrl = doc.getIcon();
			if (!StringHelper.isEmpty(sImageUrl)) {
				Bitmap image = asyncImageLoader.loadBitmap(sImageUrl, _channelId, img, new MyImageCallback());
				if (image != null) {
					img.setImageBitmap(image);
				}
			}
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} catch (Exception e) {
			e.printStackTrace();
			v = null;
		}
		return v;
	}
	
}
