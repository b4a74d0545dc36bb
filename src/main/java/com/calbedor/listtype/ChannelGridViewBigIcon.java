/*
 * Channel grid with larger icons and a column width that can be changed. It reads the child
 * channels of the given channel and lays them out in a GridView with 20 dip between rows. Each
 * cell shows the channel name and icon.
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
import com.calbedor.persistent.Channel;
import com.calbedor.service.ChannelService;
import com.calbedor.util.AppConstants;
import com.calbedor.util.CMyLog;
import com.calbedor.util.DensityUtil;
import com.calbedor.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class ChannelGridViewBigIcon extends BaseListTypeHandler {
	/**
	 * Read only by preparedView, so a new width from setColumnWidth matters only if it is set
	 * before that call; otherwise 72 is used.
	 */
	private int m_nColumnWidth = 72; //单位dip
	
	@Override
	public List getDataList(int _channelId, int _pageIndex, int _dataRequestMode) {
		List data = new ArrayList();
		ChannelService channelService = new ChannelService(m_oContext);
		try {
			data = channelService.getChildren(_channelId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	public void preparedView(Context _context, AbsListView _gridview) {
		((GridView) _gridview).setColumnWidth(DensityUtil.dip2px(_context, m_nColumnWidth));
		((GridView) _gridview).setBackgroundResource(R.color.content_bg);
		((GridView) _gridview).setVerticalSpacing(DensityUtil.dip2px(_context, 20));
		
		CMyLog.i("ChanneGridViewBigIcon", "setColumnWidth:" + m_nColumnWidth);
	}
	

	public void setColumnWidth(int _columnWidth) {
		// Zero or negative widths are ignored: setColumnWidth(0) keeps 72, while
		// setColumnWidth(90) makes preparedView use 90.
		if (_columnWidth > 0) {
			m_nColumnWidth = _columnWidth;
		}
	}

	@Override
	public boolean showList() {
		return false;
	}

	@Override
	public int getListDataType() {
		// channel list
		return AppConstants.OBJ_TYPE_CHANNEL;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView,
			ViewGroup parent, int position, List _dataList, int _channelId) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.channel_gridview_bigicon_item_layout, parent, false);
		}
		
		Channel chnl = (Channel)_dataList.get(position);
		TextView tv = (TextView)v.findViewById(R.id.chnl_grid_item_name);
		ImageView img = (ImageView)v.findViewById(R.id.chnl_grid_item_ic);
		tv.setText(chnl.getName());

		try {
			// No scale type is set here, so the image keeps whatever scale type the item layout
			// gives it. The default thumbnail is set first so a reused cell drops the icon of the
			// channel it showed before.
			img.setImageResource(R.drawable.channel_thumb_default);
			String sImageUrl = chnl.getIcon();
			if (!StringHelper.isEmpty(sImageUrl)) {
				Bitmap image = asyncImageLoader.loadBitmap(sImageUrl, _channelId, img, new MyImageCallback());
				if (image != null) {
					img.setImageBitmap(image);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			v = null;
		}
		return v;
	}
	
}
