/*
 * Renders a ranked document list in which each row shows the title cut to the title view's maximum
 * length, the creation time and a rank number.
 */
package com.calbedor.listtype;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.jiangmen.R;
import com.calbedor.persistent.Document;
import com.calbedor.view.CMyTextView;

import java.util.List;

public class HotList extends BaseListTypeHandler {
	
	@Override
	public View getView(LayoutInflater inflater, View convertView,
			ViewGroup parent, int position, List _dataList, int _channelId) {
		Document data = (Document)_dataList.get(position);
		View v = convertView;
		
		if (v == null) {
			v = inflater.inflate(R.layout.hotlist_item_layout, parent, false);
		}
		
		CMyTextView docTitle = (CMyTextView)v.findViewById(R.id.doc_title);
		TextView releaseTime = (TextView)v.findViewById(R.id.doc_release_time);
		TextView docNumView = (TextView)v.findViewById(R.id.item_num);
		
		int maxlength = docTitle.getMaxLength();
		docTitle.setText(CMyTextView.filterString(data.getTitle(), maxlength));
		releaseTime.setText(data.getCrTime());
		// Positions count from zero, so the rank is position plus one: positions 0 to 2 show ranks
		// 1 to 3 on the top-three badge, and position 3 shows 4 on the plain badge. The else
		// branch is needed because a reused row may still carry the top-three background.
		docNumView.setText(String.valueOf(position+1));
		
		if(position < 3){
			docNumView.setBackgroundResource(R.drawable.hot_list_ic_topthree);
		}else{
			docNumView.setBackgroundResource(R.drawable.hot_list_ic);
		}
		return v;
	}

}
