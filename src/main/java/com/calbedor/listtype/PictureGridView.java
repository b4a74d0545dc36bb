/*
 * Shows documents as a two-column picture grid built on a ListView. getCount folds the flat
 * document list into rows, getItem maps each row to a pair of Documents and appends one virtual
 * document (id -1) after the last real one, and fillData binds each half. Tile clicks go to the
 * hosting ListBaseActivity, which opens the document or, for the virtual tile, loads more. The
 * list footer and list-level item click are switched off because the tiles take over both roles.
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

public class PictureGridView extends BaseListTypeHandler
{
	/**
	 * The tag is the Document set by fillData. Ids above zero open the detail page; the virtual id
	 * -1 acts as the "more" button. The context must be a ListBaseActivity or the cast fails.
	 */
	private View.OnClickListener itemViewOnClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			Document picDoc = (Document) v.getTag();
			if (picDoc.getId() > 0)
			{
				((ListBaseActivity) m_oContext).openDocDetailPage(picDoc);
			}
			else
			{
				((ListBaseActivity) m_oContext).listMoreBtnOnClick(v);
			}
		}
	};

	/**
	 * Only the divider is removed, so grid rows sit flush; super.preparedView is not called here.
	 */
	@Override
	public void preparedView(Context _context, AbsListView _listview)
	{
		((ListView) _listview).setDivider(null);
	}

	@Override
	public View getView(LayoutInflater inflater, View itemView,
			ViewGroup parent, int position, List _datalist, int _channelId)
	{
		ViewHolder viewHolder = null;
		// ViewHolder pattern: the two tiles' views are looked up and their click listener attached
		// once, when the row is inflated. Later binds only change data and tags.
		if (itemView != null)
		{
			viewHolder = (ViewHolder) itemView.getTag();
		}
		else
		{
			viewHolder = new ViewHolder();
			itemView = inflater.inflate(R.layout.pic_gridview_item_layout, null);

			viewHolder.itemHolder1.item = itemView
					.findViewById(R.id.picture_item1);
			viewHolder.itemHolder1.item.setOnClickListener(itemViewOnClick);
			viewHolder.itemHolder1.imageView = (ImageView) viewHolder.itemHolder1.item
					.findViewById(R.id.grid_item_img);
			viewHolder.itemHolder1.textView = (TextView) viewHolder.itemHolder1.item
					.findViewById(R.id.grid_item_title);

			viewHolder.itemHolder2.item = itemView
					.findViewById(R.id.picture_item2);
			viewHolder.itemHolder2.item.setOnClickListener(itemViewOnClick);
			viewHolder.itemHolder2.imageView = (ImageView) viewHolder.itemHolder2.item
					.findViewById(R.id.grid_item_img);
			viewHolder.itemHolder2.textView = (TextView) viewHolder.itemHolder2.item
					.findViewById(R.id.grid_item_title);

			itemView.setTag(viewHolder);
		}

		// getItem always returns a two-element array, so docs[0] and docs[1] are safe to index,
		// though either may be null.
		Document[] docs = (Document[]) getItem(_datalist, position);
		int datasize = _datalist.size();
		fillData(docs[0], viewHolder.itemHolder1, true, _channelId, datasize);
		fillData(docs[1], viewHolder.itemHolder2, true, _channelId, datasize);

		return itemView;
	}

	private void fillData(Document picDocument, ItemViewHolder itemHolder,
			boolean flag, int channelId, int datasize)
	{
		// Each bind first hides the tile and replaces its tag, so a recycled tile never keeps an
		// earlier document. A null document leaves the tile hidden with a null tag.
		itemHolder.item.setVisibility(View.GONE);
		itemHolder.item.setTag(picDocument);
		if (picDocument != null)
		{
			if (picDocument.getId() != -1)
			{
				itemHolder.item.setVisibility(View.VISIBLE);

				CMyTextView titleView = (CMyTextView) itemHolder.textView;
				String str = picDocument.getTitle();
				int maxlength = titleView.getMaxLength();
				titleView.setText(CMyTextView.filterString(str, maxlength));

				ImageView imageView = itemHolder.imageView;
				// CENTER_CROP is set again because a tile reused from the "more" tile was switched
				// to FIT_XY.
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setImageResource(R.drawable.piclist_default);
				String sImageUrl = Tool.getSpecialImageUrl(
						picDocument.getIcon(), AppConstants.SIZE_PIC_LIST);
				if (!StringHelper.isEmpty(sImageUrl))
				{
					Bitmap image = asyncImageLoader.loadBitmap(sImageUrl,
							channelId, imageView, new MyImageCallback());
					if (image != null)
						imageView.setImageBitmap(image);
				}
			}
			// Virtual document: show the "more" tile only when a full page was loaded
			else if (datasize >= AppConstants.DOC_PAGE_SIZE)
			{
				// datasize counts only the real documents in the list; the virtual one is not
				// included.
				itemHolder.item.setVisibility(View.VISIBLE);
				itemHolder.textView.setText("");
				itemHolder.imageView
						.setImageResource(R.drawable.picture_more);
				itemHolder.imageView
						.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			else
				itemHolder.item.setVisibility(View.GONE);
		}
	}

	// Each row holds two documents; a virtual document (id -1) follows the last real one
	@Override
	public Object getItem(List dataList, int position)
	{
		Document[] docsItem = new Document[2];
		// Row position p covers data indexes 2p and 2p+1.
		int index = position + position;
		if (index < dataList.size())
		{
			docsItem[0] = (Document) dataList.get(index);
		}
		else if (index == dataList.size())
		{
			docsItem[0] = newVirtualDocument();
		}
		else
		{
			docsItem[0] = null;
			docsItem[1] = null;
			return docsItem;
		}

		index++;
		if (index < dataList.size())
		{
			docsItem[1] = (Document) dataList.get(index);
		}
		else if (docsItem[0].getId() > 0)
		{
			docsItem[1] = newVirtualDocument();
		}
		else
			docsItem[1] = null;
		return docsItem;
	}

	private Document newVirtualDocument()
	{
		Document doc = new Document();
		// The marker is the string "-1" under "id" in the params map; fillData and the click
		// listener tell the virtual tile apart by getId().
		Map docParams = new HashMap();
		docParams.put("id", "-1");
		doc.setParams(docParams);
		return doc;
	}

	@Override
	public List getDataList(int _channelId, int _pageIndex, int _dataRequestMode)
	{
		List data = new ArrayList();
		// Any exception from queryDocuments is printed and swallowed, and the caller gets an empty
		// list instead.
		DocumentService documentService = new DocumentService(m_oContext);
		try
		{
			data = documentService.queryDocuments(_channelId, _pageIndex,
					_dataRequestMode);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return data;
	}

	@Override
	public int getCount(List _datalist)
	{
		// Rows are (size+2)/2, one more half-row than pairs alone need, which leaves room for the
		// virtual tile. For example, 3 documents give 2 rows and 4 give 3.
		return (_datalist == null || _datalist.size() == 0) ? 0
				: ((_datalist.size() + 2) / 2);
	}

	@Override
	public boolean isAddMoreViewInFoot()
	{
		// The grid supplies its own "more" tile, so no footer view is requested, and per-tile
		// listeners replace list item clicks.
		return false;
	}

	@Override
	public boolean isBindItemClick()
	{
		return false;
	}
}
