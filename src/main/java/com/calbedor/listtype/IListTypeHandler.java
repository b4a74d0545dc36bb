/*
 * Contract for list-type handlers: build a row view, count items, say whether a list or grid is
 * shown, name the data type and supply header views.
 */
package com.calbedor.listtype;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface IListTypeHandler {
	public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, int position, List _dataList, int _channelId);
	
	public int getCount(List _dataList);

	public boolean showList();
	
	public int getListDataType();
	
	public Object[] getTopHeadView(List _dataList, Activity _appActivity, int _channelId);
	
}
