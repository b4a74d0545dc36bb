/*
 * Supplies the default behaviour for list-type handlers. A handler gets its context through
 * setContext, which also builds the image loader, then fetches rows with getDataList and renders
 * them with getView. By default the rows are paged documents from DocumentService, shown in a
 * ListView with a load-more footer and item clicks bound. Subclasses override only the pieces that
 * differ.
 */
package com.calbedor.listtype;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.calbedor.jiangmen.R;
import com.calbedor.jiangmen.asyncimage.AsyncImageLoader;
import com.calbedor.service.DocumentService;
import com.calbedor.util.AppConstants;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListTypeHandler implements IListTypeHandler {
	protected Context m_oContext = null;
	
	protected AsyncImageLoader asyncImageLoader;
	
	/**
	 * Must run before getDataList or any image loading, since both use the context and loader set
	 * here; ListTypeHelper calls it on every handler it creates.
	 */
	public void setContext(Context _context) {
		m_oContext = _context;
		asyncImageLoader = new AsyncImageLoader(m_oContext);
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView,
			ViewGroup parent, int position, List _dataList, int _channelId) {
		
		return null;
	}

	@Override
	public boolean showList() {
		return true;
	}

	@Override
	public int getListDataType() {
		// document list
		return AppConstants.OBJ_TYPE_DOCUMENT;
	}

	@Override
	public Object[] getTopHeadView(List _dataList, Activity _appActivity, int _channelId) {
		return null;
	}

	@Override
	public int getCount(List _dataList) {
		return 0;
	}

	public List getDataList(int _channelId, int _pageIndex, int _dataRequestMode) {
		List data = new ArrayList();
		DocumentService documentService = new DocumentService(m_oContext);
		// A service failure is printed and the empty list created above is returned, so callers
		// get no rows instead of an exception.
		try {
			data = documentService.queryDocuments(_channelId, _pageIndex, _dataRequestMode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * The view passed in must be a ListView, or the casts throw.
	 */
	public void preparedView(Context _context, AbsListView _currListview) {
		((ListView) _currListview).setDivider(_context.getResources().getDrawable(R.drawable.list_divider_line));
		((ListView) _currListview).setSelector(R.drawable.listview_selected);
		((ListView) _currListview).setBackgroundResource(R.color.content_bg);
	}
	
	
	public Object getItem(List _dataList, int _position) {
		return null;
	}
	
	public int getFirstPageSize() {
		return AppConstants.DOC_PAGE_SIZE;
	}
	
	public boolean isAddMoreViewInFoot() {
		return true;
	}
	
	public boolean isBindItemClick() {
		return true;
	}
}
