/*
 * A grid row is a Document[2]: getItem pairs documents by row, and the more tile is a Document
 * with id -1 in the slot after the last document, with slot 1 left null when the tile starts a new
 * row. The tests also check which handler and activity ListTypeHelper gives each type code, with
 * NormalList and SingleListActivity as the fallbacks. They check that Tool.isDataMatchListType
 * wants every item to be of the handler's kind and rejects null on either side.
 */
package com.calbedor.listtype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calbedor.jiangmen.ListBaseActivity;
import com.calbedor.jiangmen.R;
import com.calbedor.jiangmen.SingleListActivity;
import com.calbedor.jiangmen.StockActivity;
import com.calbedor.jiangmen.TabSingleDocActivity;
import com.calbedor.jiangmen.WCMMapActivity;
import com.calbedor.persistent.Channel;
import com.calbedor.persistent.Document;
import com.calbedor.util.Tool;
import com.calbedor.weibo.CMyStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 列表类型的规则：两篇一行的网格与其“更多”格、类型表的缺省、数据与列表类型的匹配。
 */
@RunWith(RobolectricTestRunner.class)
public class ListTypeRulesTest {
	/**
	 * The Robolectric application context, shared by the grids, their inflater and ListTypeHelper.
	 */
	private final Context m_oContext = RuntimeEnvironment.getApplication();

	/**
	 * Documents get ids 1 to _nCount in order, so a grid slot can be traced back to its position
	 * by its id; a _nCount of 0 gives an empty list.
	 */
	private static List docs(int _nCount) {
		List list = new ArrayList();
		for (int i = 1; i <= _nCount; i++) {
			Map params = new HashMap();
			params.put("id", String.valueOf(i));
			params.put("title", "文档" + i);
			Document doc = new Document();
			doc.setParams(params);
			list.add(doc);
		}
		return list;
	}

	/**
	 * A null slot would throw here, which is why the empty slot is checked with assertNull
	 * instead.
	 */
	private static int id(Object _row, int _nSlot) {
		return ((Document[]) _row)[_nSlot].getId();
	}

	@Test
	public void gridsPairTwoDocumentsARowAndAddMoreTileAfterFullPage() {
		LayoutInflater inflater = LayoutInflater.from(m_oContext);
		for (BaseListTypeHandler grid : new BaseListTypeHandler[] { new PictureGridView(), new VideoGridView() }) {
			grid.setContext(m_oContext);
			String sName = grid.getClass().getSimpleName();
			// Grids place the more tile in their own last row, so they do not ask for a footer
			// more view.
			assertFalse(sName, grid.isAddMoreViewInFoot());
			assertEquals(sName, 0, grid.getCount(new ArrayList()));
			// 单数：最后一行是末篇加“更多”格
			List three = docs(3);
			// Three documents: row 0 holds 1 and 2, and row 1 holds 3 and the more tile with id
			// -1, so there are 2 rows.
			assertEquals(sName, 2, grid.getCount(three));
			assertEquals(sName, 3, id(grid.getItem(three, 1), 0));
			assertEquals(sName, -1, id(grid.getItem(three, 1), 1));
			// 双数：另起一行只放“更多”格
			List four = docs(4);
			// Four documents fill rows 0 and 1, so the more tile opens row 2 alone and its second
			// slot stays null.
			assertEquals(sName, 3, grid.getCount(four));
			assertEquals(sName, 4, id(grid.getItem(four, 1), 1));
			assertEquals(sName, -1, id(grid.getItem(four, 2), 0));
			assertNull(sName, ((Document[]) grid.getItem(four, 2))[1]);
			// 不满一页时“更多”格隐藏，满一页才显示
			ViewGroup row = (ViewGroup) grid.getView(inflater, null, null, 2, four, 1);
			assertEquals(sName, View.GONE, row.getChildAt(0).getVisibility());
			row = (ViewGroup) grid.getView(inflater, null, null, 10, docs(20), 1);
			View tile = row.getChildAt(0);
			assertEquals(sName, View.VISIBLE, tile.getVisibility());
			assertEquals(sName, ImageView.ScaleType.FIT_XY, ((ImageView) tile.findViewById(R.id.grid_item_img)).getScaleType());
			assertEquals(sName, View.GONE, row.getChildAt(1).getVisibility());
		}
	}

	@Test
	public void typeTableFallsBackToNormalListInSingleList() throws Exception {
		// Type 99 has no entry in the type table, so the fallback NormalList is built, still with
		// the context passed in.
		BaseListTypeHandler unlisted = ListTypeHelper.getListItemHandler(m_oContext, "99");
		assertEquals(NormalList.class, unlisted.getClass());
		assertNotNull(unlisted.m_oContext);
		// 只给界面、没有列表类的类型也用 NormalList
		assertEquals(NormalList.class, ListTypeHelper.getListItemHandler(m_oContext, "9").getClass());
		assertEquals(MoreChannelList.class, ListTypeHelper.getListItemHandler(m_oContext, "5").getClass());
		// The activity fallback is SingleListActivity, both for the unknown type 99 and for type
		// 5, whose handler is MoreChannelList.
		assertEquals(SingleListActivity.class, ListTypeHelper.getActivityClass(m_oContext, "99"));
		assertEquals(SingleListActivity.class, ListTypeHelper.getActivityClass(m_oContext, "5"));
		assertEquals(ListBaseActivity.class, ListTypeHelper.getActivityClass(m_oContext, "0"));
		// Type 9 gets its own activity even though its handler falls back to NormalList.
		assertEquals(TabSingleDocActivity.class, ListTypeHelper.getActivityClass(m_oContext, "9"));
		assertEquals(WCMMapActivity.class, ListTypeHelper.getActivityClass(m_oContext, "10"));
		assertEquals(StockActivity.class, ListTypeHelper.getActivityClass(m_oContext, "12"));
	}

	@Test
	public void dataMatchesListTypeOnlyWhenEveryItemIsOfItsKind() {
		BaseListTypeHandler docList = new NormalList();
		BaseListTypeHandler chnlList = new MoreChannelList();
		List channels = new ArrayList();
		channels.add(new Channel());
		// Two documents followed by one channel: a single item of another kind makes the whole
		// list fail.
		List mixed = docs(2);
		mixed.add(new Channel());
		assertTrue(Tool.isDataMatchListType(docList, docs(2)));
		assertFalse(Tool.isDataMatchListType(docList, mixed));
		assertFalse(Tool.isDataMatchListType(docList, channels));
		assertTrue(Tool.isDataMatchListType(chnlList, channels));
		assertFalse(Tool.isDataMatchListType(chnlList, docs(1)));
		List statuses = new ArrayList();
		statuses.add(new CMyStatus());
		// OfficialweiboList matches a list of CMyStatus items.
		assertTrue(Tool.isDataMatchListType(new OfficialweiboList(), statuses));
		// A null handler or a null list gives false rather than throwing.
		assertFalse(Tool.isDataMatchListType(null, docs(1)));
		assertFalse(Tool.isDataMatchListType(docList, null));
	}
}
