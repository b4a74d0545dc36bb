/*
 * Lays out channel documents two per row as video tiles, with an extra virtual "more" tile placed
 * after the last real document. getCount turns the flat document list into a row count, getItem
 * maps row position p to the documents at indices 2p and 2p+1 (or the virtual one), and getView
 * binds that pair into the row's two holders through fillData. Each tile has its own click
 * listener that either opens the document's detail page or triggers the list's more action, by
 * casting the inherited m_oContext to ListBaseActivity. getDataList loads documents straight from
 * DocumentService and returns an empty list when the query throws.
 */
package com.calbedor.listtype;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.jiangmen.ListBaseActivity;
import com.calbedor.jiangmen.R;
import com.calbedor.jiangmen.asyncimage.MyImageCallback;
import com.calbedor.persistent.Document;
import com.calbedor.persistent.ItemViewHolder;
import com.calbedor.persistent.ViewHolder;
import com.calbedor.service.DocumentService;
import com.calbedor.util.AppConstants;
import com.calbedor.util.StringHelper;
import com.calbedor.util.Tool;
import com.calbedor.view.CMyTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频列表处理类，目前支持栏目列表相关的展现
 * 既设置adapter
 */
public class VideoGridView extends BaseListTypeHandler {
    
    @Override
    public void preparedView(Context _context, AbsListView _listview) {
        // 去掉列表的分割线
        ListView listview = (ListView) _listview;
        // Assumes the list widget is a ListView; any other AbsListView fails the cast.
        listview.setDivider(null);
    }
   
   @Override
   public boolean isAddMoreViewInFoot() {
      // No footer button is added; the virtual tile inside the grid plays that role.
      return false;
   }
   
   @Override
   public boolean isBindItemClick() {
      // Clicks are not bound at row level because each row holds two tiles, each with its own
      // listener set in getView.
      return false;
   }
    
   @SuppressWarnings("unchecked")
   @Override
   public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, int position, List _dataList, int _channelId) {
      ViewHolder viewHolder;
      
      // The holder is created and stored as the tag only when a row is first inflated, so the
      // setTag call below must stay for recycled rows to find it.
      if (convertView != null) {
         viewHolder = (ViewHolder) convertView.getTag();
      } else {
         viewHolder = new ViewHolder();
         convertView = inflater.inflate(R.layout.video_gridview_item_layout, null);
         
         viewHolder.itemHolder1.item = convertView.findViewById(R.id.video_item1);
         viewHolder.itemHolder1.item.setOnClickListener(itemViewOnClick);
         viewHolder.itemHolder1.imageView = (ImageView) viewHolder.itemHolder1.item.findViewById(R.id.grid_item_img);
         viewHolder.itemHolder1.textView = (TextView) viewHolder.itemHolder1.item.findViewById(R.id.grid_item_title);
         
         viewHolder.itemHolder2.item = convertView.findViewById(R.id.video_item2);
         viewHolder.itemHolder2.item.setOnClickListener(itemViewOnClick);
         viewHolder.itemHolder2.imageView = (ImageView) viewHolder.itemHolder2.item.findViewById(R.id.grid_item_img);
         viewHolder.itemHolder2.textView = (TextView) viewHolder.itemHolder2.item.findViewById(R.id.grid_item_title);
         
         convertView.setTag(viewHolder);
      }
      // Either element of the pair may be null when the row runs past the data; fillData then
      // keeps that tile hidden.
      Document[] docsItem = (Document[]) getItem(_dataList, position);
      int datasize = _dataList.size();
   
      // The full list size is passed so fillData can decide whether the virtual "more" tile should
      // appear.
      fillData(docsItem[0], viewHolder.itemHolder1, true, _channelId, datasize);
      fillData(docsItem[1], viewHolder.itemHolder2, true, _channelId, datasize);
      
      return convertView;
   }
   
    /**
     * Reads the Document that fillData stored in the tile's tag; a positive id opens the detail
     * page, anything else is the virtual tile and triggers the more action. m_oContext must be a
     * ListBaseActivity or the click throws ClassCastException.
     */
    private View.OnClickListener itemViewOnClick = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            Document picDoc = (Document) v.getTag();
            
            if (picDoc.getId() > 0) {
                ((ListBaseActivity)m_oContext).openDocDetailPage(picDoc);
            } else {
                ((ListBaseActivity)m_oContext).listMoreBtnOnClick(v);
            }
        }
    };
    
    /**
     * 绑定视频列表项视频数据到Holder中
     * 
     * @param videoDocument 某文档数据
     * @param holder Holder对象
     */
    private void fillData(Document videoDocument, ItemViewHolder holder, boolean enabled, int channelId, int datasize) {
       // Each tile is hidden and retagged first, so a recycled tile never keeps the visibility or
       // document of its previous row; a null document leaves it hidden with a null tag.
       holder.item.setVisibility(View.GONE);
       holder.item.setTag(videoDocument);
       
       if (videoDocument != null) {
          // 如果新闻数据对象不为空，假如新闻id==-1表示为虚拟的文档
          // 视图的更多按钮
          if (videoDocument.getId() != -1) {
             // 显示该视频数据
             holder.item.setVisibility(View.VISIBLE);
             
             CMyTextView titleView = (CMyTextView) holder.textView;

             int maxlength = titleView.getMaxLength();

             String str = videoDocument.getTitle();

             titleView.setText(CMyTextView.filterString(
                     str, maxlength));
             ImageView imageView = holder.imageView;
             
             // 显示图片
             imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
             // The placeholder goes in before loading so a recycled image view does not keep
             // showing the previous row's picture.
             imageView.setImageResource(R.drawable.piclist_default);

             String sImageUrl = Tool.getSpecialImageUrl(videoDocument
                   .getIcon(), AppConstants.SIZE_PIC_LIST);
             
             if (!StringHelper.isEmpty(sImageUrl)) {
                // A non-null return is shown at once; otherwise the placeholder set above stays
                // for now.
                Bitmap image = asyncImageLoader.loadBitmap(sImageUrl, channelId,
                      imageView, new MyImageCallback());
                if (image != null) {
                   imageView.setImageBitmap(image);
                }
             }
          } else {
             // 该视图为虚拟的媒体数据，也就是视图的更多按钮，只有在数据容量大于分页大小时才显示
             if (datasize >= AppConstants.DOC_PAGE_SIZE) {
                holder.item.setVisibility(View.VISIBLE);
                holder.textView.setText("");
                holder.imageView.setImageResource(R.drawable.picture_more);
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
             } else {
                holder.item.setVisibility(View.GONE);
             }
          }
       }
    }
    
    /**
    * 返回选中的新闻对象。用于文档点击时获取新闻数据
    *
    * @param position 点击的视图位置
    * @return 文档对象
    */
   @Override
   public Object getItem(List dataList, int position) {
      // 返回具体的文档对象
      Document[] docsItem = new Document[2];

      // Each row covers two documents, so row p starts at index 2p. With 5 documents: row 0 is
      // docs 0 and 1, row 1 is 2 and 3, row 2 is doc 4 plus a virtual tile.
      int index = position + position;
      
      if (index < dataList.size()) {
          docsItem[0] = (Document) dataList.get(index);
      } else if ( index == dataList.size()) {
          docsItem[0] = newVirtualDocument();
      } else {
          // Past the virtual slot both tiles are null and fillData hides them.
          docsItem[0] = null;
          docsItem[1] = null;
          
          return docsItem;
      }
      
      index++;
      
      if (index < dataList.size()) {
          docsItem[1] = (Document) dataList.get(index);
      } else if (docsItem[0].getId() > 0) {
          docsItem[1] = newVirtualDocument();
      } else {
          docsItem[1] = null;
      }
      
      return docsItem;
   }
   
   /**
    * The virtual document carries only an "id" param of "-1", which fillData and the click
    * listener use to recognise the more tile.
    */
   private Document newVirtualDocument() {
       Document doc = new Document();
       Map docParams = new HashMap();
       
       docParams.put("id", "-1");
       doc.setParams(docParams);
       
       return doc;
   }
   
   @Override
   public List getDataList(int _channelId, int _pageIndex, int _dataRequestMode) {
       List dataList = new ArrayList();
       DocumentService documentService = new DocumentService(m_oContext);
       
       // If the query throws, the empty list created above is returned, so callers get an empty
       // grid rather than an exception.
       try {
           dataList = documentService.queryDocuments(_channelId, _pageIndex, _dataRequestMode);
       } catch (Exception e) {
           e.printStackTrace();
       }
           
       return dataList;
   }
   
   @Override
   public int getCount(List _dataList) {
       // (n + 2) / 2 counts the rows needed for n documents plus the virtual slot: 4 documents
       // give 3 rows, 5 give 3, and an empty or null list gives 0.
       return _dataList == null || _dataList.size() == 0 ? 0 : (_dataList.size() + 2) / 2 ;
   }
}
