/*
 * Lists child channels by name in a plain list without a load-more footer. Rows are Channel
 * objects from ChannelService.getChildren, optionally cut at the front depending on the page
 * index.
 */
package com.calbedor.listtype;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.jiangmen.R;
import com.calbedor.persistent.Channel;
import com.calbedor.service.ChannelService;
import com.calbedor.util.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class MoreChannelList extends BaseListTypeHandler {
	@Override
	public View getView(LayoutInflater inflater, View convertView,
			ViewGroup parent, int position, List _dataList, int _channelId) {
		Channel data = (Channel)_dataList.get(position);
		View v = convertView;
		
		if (v == null) {
			v = inflater.inflate(R.layout.morechannellist_item_layout, parent, false);
		}
		TextView channelName = (TextView)v.findViewById(R.id.channel_name);	
		channelName.setText(data.getName());
		return v;
	}
	
	@Override
	public List getDataList(int _channelId, int _pageIndex, int _dataRequestMode) {
		List data = new ArrayList();
		ChannelService channelService = new ChannelService(m_oContext);
		
		List childList = new ArrayList();
		try {
			// A failed lookup is printed and leaves the list empty, so the result is empty too.
			childList = channelService.getChildren(_channelId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// with this page index, skip the channels already shown in the navigation
		int index = 0;
		if (_pageIndex == 100000) {
			index = AppConstants.CHANNEL_NAV_SHOW_NUM;
		}
		
		// With 8 children and a CHANNEL_NAV_SHOW_NUM of 5, that page index yields children 5 to 7.
		// When there are no more children than the constant, the result is empty; any other page
		// index copies all of them.
		for (int i = index; i < childList.size(); i++) {
			data.add(childList.get(i));
		}
		return data;
	}
	
	@Override
	public boolean isAddMoreViewInFoot() {
		return false;
	}
	
	@Override
	public int getListDataType() {
		// channel list
		return AppConstants.OBJ_TYPE_CHANNEL;
	}
}
