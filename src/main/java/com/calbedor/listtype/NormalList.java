/*
 * Default document row, also used by ListTypeHelper as the fallback handler; each row shows the
 * title cut to the title view's maximum length, plus the creation time.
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

public class NormalList extends BaseListTypeHandler {

	@Override
	public View getView(LayoutInflater inflater, View convertView,
			ViewGroup parent, int position, List _dataList, int _channelId) {
		Document data = (Document) _dataList.get(position);
		View v = convertView;

		// Reused rows are filled again below, so both fields always show the current document.
		if (v == null) {
			v = inflater.inflate(R.layout.normallist_item_layout, parent,
					false);
		}
		CMyTextView docTitle = (CMyTextView) v.findViewById(R.id.doc_title);

		int maxlength = docTitle.getMaxLength();
		String sTitle = data.getTitle();
		TextView releaseTime = (TextView) v
				.findViewById(R.id.doc_release_time);
		docTitle.setText(CMyTextView.filterString(sTitle, maxlength));
		releaseTime.setText(data.getCrTime());
		return v;
	}

}
