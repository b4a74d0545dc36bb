/*
 * Binds a list of Comment objects to list rows, one row per element, showing each comment's user,
 * time and content. getView reuses a recycled row when one is passed, otherwise inflates the
 * comment item layout, then fills its three text views. addItem appends to the same list the
 * adapter reads and does not call notifyDataSetChanged.
 */
package com.calbedor.jiangmen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calbedor.jiangmen.R;
import com.calbedor.persistent.Comment;

import java.util.List;

public class CommentsAdapter extends BaseAdapter
{
    private LayoutInflater   m_oInflater;
    private List             m_oListData;
    
    public CommentsAdapter( Context _context, List _data )
    {
        m_oInflater = ( LayoutInflater ) _context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // The caller's list reference is kept, so changes the caller makes to that list appear in
        // the adapter.
        m_oListData = _data;
    }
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
    public View getView( int position, View _convertView, ViewGroup parent )
    {
        View oView = _convertView;
        // Inflating with attachToRoot false lets the list view attach the row itself while the
        // parent's layout parameters still apply.
        if ( oView == null ) 
            oView = m_oInflater.inflate( R.layout.commentlist_item_layout, parent, false );
        // 设置评论用户、时间和内容
        Comment data = ( Comment ) m_oListData.get( position );
        TextView tvUser = ( TextView ) oView.findViewById( R.id.comment_user );
        tvUser.setText( data.getUser() );
        TextView tvTime = ( TextView ) oView.findViewById( R.id.comment_time );
        tvTime.setText( data.getTime() );
        TextView tvContent = ( TextView ) oView.findViewById( R.id.comment_content );
        tvContent.setText( data.getContent() );
        return oView;
    }
    
    /**
     * Elements added here must be Comment objects, because getView casts every element to Comment.
     */
    public void addItem(Object data) {
    	m_oListData.add(data);
    }

}
