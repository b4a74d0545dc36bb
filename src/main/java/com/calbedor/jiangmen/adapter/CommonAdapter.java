/*
 * Adapts a document list to a list view by delegating row count, item lookup and row views to a
 * handler chosen from the list type string when the adapter is built. The handler receives the
 * whole list on every call, so it decides how documents map to rows. The adapter falls back to the
 * plain list only where the handler gives no answer. The channel id is passed to the handler with
 * each view request.
 */
package com.calbedor.jiangmen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calbedor.listtype.BaseListTypeHandler;
import com.calbedor.listtype.ListTypeHelper;
import com.calbedor.util.CMyLog;

import java.util.List;

public class CommonAdapter extends BaseAdapter
{

    private List                 m_oListData;
    private LayoutInflater       m_oInflater;
    private Context              m_oContext;
    private String               m_slistType;
    private BaseListTypeHandler  m_olistTypeHandler;
    private int		            m_nChannelId;

    
    /**
     * 构造函数
     * @param _context
     * @param _data
     * @param _listType
     *            文档列表的展现类型，例如：普通文档列表、图文、纯图、轮转图等
     */
    public CommonAdapter( Context _context, List _data, String _listType, int _chnlId )
    {
        m_oContext = _context;
        m_oListData = _data;
        m_slistType = _listType;
        m_nChannelId = _chnlId;
        m_oInflater = ( LayoutInflater ) m_oContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // A failure to resolve the handler is only logged, leaving the handler null; the list then
        // has no rows.
        try
        {
            m_olistTypeHandler = ListTypeHelper.getListItemHandler( m_oContext, m_slistType );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            CMyLog.e( "loadListType", e.getMessage() );
        }
    }

    @Override
    public int getCount()
    {
        // 获取列表项数目：先由特定列表类型计算，没有结果时使用文档数量
        int count = 0;
        if ( m_olistTypeHandler != null )
        {
            count = m_olistTypeHandler.getCount( m_oListData );
        }
        // Example: a handler that returns 0 for a 5-document list yields a count of 5. With no
        // handler, the count stays 0 whatever the list holds.
        if ( 0 == count && null != m_oListData && m_olistTypeHandler != null )
        {
            count = m_oListData.size();
        }
        return count; 
    }
    
    /**
     * 返回实际的数据数量
     * @return
     */
    public int getRealCount() {
    	// Unlike getCount, this ignores the handler and counts the documents themselves.
    	return m_oListData.size();
    }

    @Override
    public Object getItem( int position )
    {
        // 获取对象：先由列表类型返回对应的对象
        Object oItem = null;
        if ( m_olistTypeHandler != null )
        {
            oItem = m_olistTypeHandler.getItem( m_oListData, position );
        }
        if ( null == oItem )
        { // 如果没有找到对象，则尝试使用默认方式
            // The fallback treats the position as a plain index into the document list.
            oItem = m_oListData.get( position );
        }
        return oItem;
    }

    @Override
    public long getItemId( int position )
    {
        return position;
    }

    @Override
    public View getView( int position, View _convertView, ViewGroup parent )
    { 
        // getCount reports 0 rows without a handler, so the list view does not normally request
        // views in that state.
        if ( m_olistTypeHandler == null )
            return null;
        // The handler receives the inflater, the recycled view and the full list, and builds or
        // refills the row itself.
        return m_olistTypeHandler.getView( m_oInflater, _convertView, parent, position, m_oListData, m_nChannelId );
    }
    
    /**
     * Appends to the shared list without notifying observers; the handler recomputes its count
     * from the list on the next getCount call.
     */
    public void addItem(Object data) {
    	m_oListData.add(data);
    }

}
