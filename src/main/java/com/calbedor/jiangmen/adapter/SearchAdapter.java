/*
 * Shows search results as rows of document titles and creation times, one row per list element;
 * every element must be a Document, because getView casts to it. A recycled view is reused when
 * given; otherwise the normal list item layout is inflated. Before display, each title passes
 * through CMyTextView.filterString with the title view's own maximum length. addItem appends to
 * the same list without notifying observers.
 */
package com.calbedor.jiangmen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calbedor.jiangmen.R;
import com.calbedor.persistent.Document;
import com.calbedor.view.CMyTextView;

import java.util.List;

public class SearchAdapter extends BaseAdapter
{
    private LayoutInflater   m_oInflater;
    private List             m_oListData;

    public SearchAdapter( Context _context, List _data )
    {
        m_oInflater = ( LayoutInflater ) _context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        m_oListData = _data;
    }

    @Override
    public int getCount()
    {
        return m_oListData.size();
    }

    @Override
    public Object getItem( int position )
    {
        return m_oListData.get( position );
    }

    @Override
    public long getItemId( int position )
    {
        return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        // The document is read before the row is prepared, so a non-Document element fails with a
        // cast error before any view work.
        Document data = ( Document ) m_oListData.get( position );
        if ( convertView == null )
        {
            convertView = m_oInflater.inflate( R.layout.normallist_item_layout,
                    parent, false );
        }
        CMyTextView tvTitle = ( CMyTextView ) convertView
                .findViewById( R.id.doc_title );
        // 获取文档标题可显示的最大长度
        int maxlength = tvTitle.getMaxLength();
        String sTitle = data.getTitle();
        TextView tvReleaseTime = ( TextView ) convertView
                .findViewById( R.id.doc_release_time );
        // The length limit comes from the title view in the layout, not from a fixed number, so
        // layout changes change how much of the title is kept.
        tvTitle.setText( CMyTextView.filterString( sTitle, maxlength ) );
        tvReleaseTime.setText( data.getCrTime() );
        return convertView;
    }

    public void addItem(Object data) {
    	m_oListData.add(data);
    }
}
