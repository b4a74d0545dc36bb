/*
 * Drives the app's channel tabs end to end under Robolectric. Each test starts the app, opens a
 * tab by its tag and waits for the first sub-channel list before touching any view. The private
 * helpers click navigation entries, list rows and footer buttons, then wait through waitFor until
 * a new adapter or changed text shows that the background load has finished. Row content is
 * compared as a single string, built by walking every TextView of each adapter row in order and
 * joining their texts with '|'. The refresh test first replaces channel 101's cached list with a
 * stale one, so only a fresh server download can bring back the 20 expected rows.
 */
package com.calbedor.jiangmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.service.ChannelService;
import com.calbedor.util.FileHelper;
import com.calbedor.widget.GuideGallery;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * 频道标签：子栏目导航与各列表类型、翻页与刷新、从频道网格或更多频道打开的单列表页。
 */
public class ChannelListTest extends AppTestCase {

	/** 启动主界面上的频道标签，等第一个子栏目的列表出来 */
	private ListBaseActivity openTab(String _tag) {
		ListBaseActivity tab = startTab(startApp(), _tag);
		waitListLoaded(tab);
		return tab;
	}

	/** 列表当前适配器各行里的全部文字 */
	private static String rows(ListBaseActivity _list) {
		// Rows are inflated against whichever of the list or the grid the current list type shows,
		// so each row view is built for the container it is actually shown in.
		ViewGroup parent = _list.m_oListTypeHandler.showList() ? _list.m_oItemlist : _list.m_oGridViewlist;
		StringBuilder out = new StringBuilder();
		// Walks positions 0 to getCount()-1 of the activity's own adapter and renders each row
		// afresh, with no recycled view passed in.
		for (int i = 0; i < _list.m_oAdapter.getCount(); i++) {
			texts(_list.m_oAdapter.getView(i, null, parent), out);
		}
		return out.toString();
	}

	/**
	 * Depth-first walk. A TextView adds its text plus '|', a ViewGroup recurses into its children
	 * in index order, and any other view adds nothing. A row holding a title and a time therefore
	 * yields "title|time|".
	 */
	private static void texts(View _view, StringBuilder _out) {
		if (_view instanceof TextView) {
			_out.append(((TextView) _view).getText()).append('|');
		} else if (_view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) _view).getChildCount(); i++) {
				texts(((ViewGroup) _view).getChildAt(i), _out);
			}
		}
	}

	/** 点子栏目导航的第 _index 项，等新列表出来 */
	private static void clickNav(ListBaseActivity _tab, int _index) {
		// The current adapter object is remembered so that the wait below only ends once the click
		// has installed a different adapter, not while the previous list is still showing.
		Object old = _tab.m_oAdapter;
		((LinearLayout) _tab.findViewById(R.id.column_title_layout)).getChildAt(_index).performClick();
		// The loading layout must also be gone, so rows are not read while the new list is still
		// marked as loading.
		waitFor(() -> _tab.m_oAdapter != old && _tab.loading_layout.getVisibility() == View.GONE);
	}

	/** 点当前列表（或网格）的第 _position 项，返回它启动的界面 */
	private static Intent clickItem(ListBaseActivity _list, int _position) {
		AbsListView view = _list.m_oListTypeHandler.showList() ? _list.m_oItemlist : _list.m_oGridViewlist;
		// ListView positions given to performItemClick count header views ahead of adapter rows.
		// With one header, adapter row 0 is clicked as position 1. A GridView has no headers and
		// adds 0.
		int nHeaders = view instanceof ListView ? ((ListView) view).getHeaderViewsCount() : 0;
		view.performItemClick(null, _position + nHeaders, 0);
		// peek leaves the intent queued, so startNext or a later getNextStartedActivity can still
		// consume it.
		return shadowOf(_list).peekNextStartedActivity();
	}

	/** 从 _from 打开的单列表页，等它的列表出来 */
	private static SingleListActivity openSingleList(ListBaseActivity _from, int _position) {
		clickItem(_from, _position);
		SingleListActivity list = startNext(_from, SingleListActivity.class);
		waitListLoaded(list);
		return list;
	}

	/**
	 * Collects the navigation bar's labels in child order, each followed by '|'.
	 */
	private static String barTexts(ListBaseActivity _tab) {
		StringBuilder out = new StringBuilder();
		texts(_tab.findViewById(R.id.column_title_layout), out);
		return out.toString();
	}

	@Test
	public void newsTabShowsThreeSubChannelsAndMoreAndEachListType() {
		ListBaseActivity tab = openTab("1");
		assertEquals("本地|头条|热点|更多|", barTexts(tab));
		assertTrue(rows(tab).startsWith("侨乡新貌：城区绿道全线贯通|2024-05-20 18:00|"));
		// The first page holds 20 documents. footerLoadsSecondPageThenSaysNoMore builds on the
		// same count.
		assertEquals(20, tab.m_oAdapter.getCount());

		clickNav(tab, 1); // 6 顶图+普通列表：带顶标识的两篇进顶图，其余在列表里
		assertEquals(View.VISIBLE, tab.m_oTopHeadLayout.getVisibility());
		assertTrue(rows(tab).startsWith("市政府召开常务会议部署下半年工作|"));
		assertEquals(2, tab.m_oAdapter.getCount());
		clickNav(tab, 2); // 3 热点：带名次
		assertTrue(rows(tab).startsWith("1|新会陈皮产业园获评示范园区|"));
		clickNav(tab, 3); // 更多：本标签的子栏目
		assertTrue(rows(tab).endsWith("综合|焦点|图说|图文|访谈|"));

		String[][] expected = { { "综合", "NormalList2", "鹤山市推进老旧小区改造" }, { "焦点", "TopPicList", "五邑大学迎来新学期" },
				{ "图说", "PicTitleList", "江海区新建三所公办幼儿园" }, { "图文", "PicTitleList2", "侨乡博物馆推出暑期展览" },
				{ "访谈", "InterViewList", "市文旅局负责人" } };
		// The "more" list ends with this tab's five sub-channels, so the first of them sits five
		// rows before the end: with N rows, it is row N-5.
		int nFirst = tab.m_oAdapter.getCount() - expected.length;
		for (int i = 0; i < expected.length; i++) {
			SingleListActivity list = openSingleList(tab, nFirst + i);
			// Comparing the class name of the list-type handler the opened screen chose checks the
			// list type for each sub-channel, not only its rows.
			assertEquals(expected[i][1], list.m_oListTypeHandler.getClass().getSimpleName());
			// The rows go into the failure message, so a mismatch shows what was listed instead.
			assertTrue(expected[i][0] + ": " + rows(list), rows(list).contains(expected[i][2]));
		}
	}

	@Test
	public void screensOfAChannelMissingFromTheTreeClose() {
		for (Class<? extends Activity> screen : Arrays.asList(SingleListActivity.class, WCMMapActivity.class,
				TabSingleDocActivity.class)) {
			// Channel id 99999 is not in the channel tree the app loaded.
			Intent intent = new Intent(app, screen).putExtra("ChannelId", 99999);
			// Only create() runs, so isFinishing being true means each screen called finish while
			// it was being created.
			assertTrue(screen.getSimpleName(), Robolectric.buildActivity(screen, intent).create().get().isFinishing());
		}
	}

	@Test
	public void topPictureGalleryPagesAndOpensItsDocument() {
		ListBaseActivity tab = openTab("1");
		clickNav(tab, 1); // 头条：1001、1002 进顶图
		GuideGallery gallery = tab.m_oTopHeadLayout.findViewById(R.id.image_wall_gallery);
		LinearLayout dots = tab.m_oTopHeadLayout.findViewById(R.id.gallery_point_linear);
		assertEquals(2, gallery.getCount());
		// Selecting the second picture should move the highlighted dot to index 1 and switch the
		// caption to that document's title.
		gallery.setSelection(1);
		// The dots are checked through the resource id Robolectric records for each background:
		// feature_point_cur for the current dot, feature_point for the others.
		waitFor(() -> shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId() == R.drawable.feature_point_cur);
		assertEquals(R.drawable.feature_point, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals("图集：五邑大地春耕忙", ((TextView) tab.findViewById(R.id.top_text)).getText().toString());
		// Position 1 is the second top picture, which opens document 1002 as asserted below.
		gallery.performItemClick(gallery.getSelectedView(), 1, 1);
		Intent intent = shadowOf(tab).getNextStartedActivity();
		assertEquals(DocumentDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1002, intent.getIntExtra("docid", 0));
	}

	@Test
	public void pictureTabShowsGridListsAndOpensActivityTypes() {
		ListBaseActivity tab = openTab("2");
		assertEquals("图集|视频|专题|更多|", barTexts(tab));
		// 11 图片网格：两篇一行，最后一行留给“更多”格
		assertEquals("PictureGridView", tab.m_oListTypeHandler.getClass().getSimpleName());
		assertEquals(3, tab.m_oAdapter.getCount());
		assertTrue(rows(tab).startsWith("图集：五邑大地春耕|侨乡新貌：城区绿道|银湖湾湿地公园对外|"));
		clickNav(tab, 1); // 13 视频网格
		assertEquals("VideoGridView", tab.m_oListTypeHandler.getClass().getSimpleName());
		assertTrue(rows(tab).startsWith("视频：碉楼文化节开|江门大桥夜景工程亮|"));
		clickNav(tab, 2); // 14 文档网格
		// Document grids show the grid view and hide the pull-to-refresh list.
		assertEquals(View.VISIBLE, tab.m_oGridViewlist.getVisibility());
		assertEquals(View.GONE, tab.m_oPullRefreshListView.getVisibility());
		assertEquals("专题：侨乡历史文化街区|网页：江门旅游指南|农村公路提质改造完成|", rows(tab));
		clickNav(tab, 3);
		assertTrue(rows(tab).endsWith("地图|股票|走进侨乡|"));
		// 10 12 9 是界面，不是列表
		int nFirst = tab.m_oAdapter.getCount() - 3;
		// Parallel arrays: the i-th of the last three rows of the "more" list opens screens[i]
		// with channel id ids[i].
		Class<?>[] screens = { WCMMapActivity.class, StockActivity.class, TabSingleDocActivity.class };
		int[] ids = { 204, 205, 206 };
		for (int i = 0; i < screens.length; i++) {
			Intent intent = clickItem(tab, nFirst + i);
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(ids[i], intent.getIntExtra("ChannelId", 0));
			// The queued intent is consumed here, so the next iteration's peek sees the intent
			// started by its own click rather than this one.
			shadowOf(tab).getNextStartedActivity();
		}
	}

	@Test
	public void serviceTabShowsChannelGridsAndMoreChannels() {
		ListBaseActivity tab = openTab("3");
		// 只有四个子栏目时不加“更多”
		assertEquals("频道导航|便民服务|官方微博|更多频道|", barTexts(tab));
		assertEquals(View.VISIBLE, tab.m_oGridViewlist.getVisibility());
		assertEquals("政务|民生|", rows(tab)); // 15 频道网格：子栏目由 301 自己的 channels.xml 下载
		clickNav(tab, 1); // 16 大图标频道网格
		assertEquals("ChannelGridViewBigIcon", tab.m_oListTypeHandler.getClass().getSimpleName());
		assertEquals("交通|医疗|", rows(tab));
		clickNav(tab, 3); // 5 更多频道列表
		assertEquals(View.VISIBLE, tab.m_oItemlist.getVisibility());
		assertEquals("教育|文化|", rows(tab));
	}

	@Test
	public void channelFromGridOrMoreChannelsOpensSingleListWithHeaderAndBack() {
		ListBaseActivity tab = openTab("3");
		String[][] expected = { { "政务", "3011" }, { "交通", "3021" }, { "教育", "3041" } };
		// Navigation indexes paired with expected. Index 0 is the starting sub-channel and needs
		// no click, 1 is the big-icon grid and 3 the more-channels list. Row 0 of each is opened.
		int[] nav = { 0, 1, 3 };
		for (int i = 0; i < nav.length; i++) {
			if (nav[i] > 0) {
				clickNav(tab, nav[i]);
			}
			SingleListActivity list = openSingleList(tab, 0);
			// The expected id text is parsed and compared with the channel id the single-list
			// screen kept.
			assertEquals(Integer.parseInt(expected[i][1]), list.m_nCurrChannelID);
			assertEquals(View.VISIBLE, list.findViewById(R.id.header).getVisibility());
			assertEquals(expected[i][0], ((TextView) list.findViewById(R.id.header_title)).getText().toString());
			assertTrue(rows(list).length() > 0);
			assertFalse(list.isFinishing());
			// The header logo acts as back: clicking it must finish the single-list screen, which
			// leaves the tab ready for the next iteration.
			list.findViewById(R.id.logo).performClick();
			assertTrue(list.isFinishing());
		}
	}

	@Test
	public void footerLoadsSecondPageThenSaysNoMore() {
		ListBaseActivity tab = openTab("1");
		Button more = tab.m_oBottomMoreLayout.findViewById(R.id.show_more_button);
		// Before paging, exactly one footer sits under the news list: the "show more" layout.
		assertEquals(1, tab.m_oItemlist.getFooterViewsCount());
		more.performClick();
		// The second page appends 5 documents (20 to 25), and the button text returns to get_more
		// once loading ends. Waiting on both conditions avoids reading a half-updated list.
		waitFor(() -> tab.m_oAdapter.getCount() == 25 && more.getText().toString().equals(app.getString(R.string.get_more)));
		assertTrue(rows(tab).endsWith("|访谈：高校如何服务地方|2024-05-18 18:00|银湖湾湿地公园对外开放|2024-05-18 17:00|"
				+ "侨资企业座谈会举行|2024-05-18 16:00|江门大桥夜景工程亮灯|2024-05-18 15:00|农村公路提质改造完成|2024-05-18 14:00|"));
		// A further click finds no next page: the text changes to no_more_data and the count stays
		// at 25.
		more.performClick();
		waitFor(() -> more.getText().toString().equals(app.getString(R.string.no_more_data)));
		assertEquals(25, tab.m_oAdapter.getCount());
	}

	/** 把 101 的本地列表换成旧的一篇，本地更新时间置旧：只有从服务器重新下载才会回到 20 篇 */
	private String makeLocalListStale() throws Exception {
		String sPath = new ChannelService(app).getLocalChannelPath(101);
		// The timestamp and the cached list sit side by side in the channel directory as lmt.txt
		// and 101.documents.xml. The stale document is titled 过期, which waitReloaded later checks
		// is gone.
		FileHelper.writeFile(sPath + File.separator + "lmt.txt", "2000-01-01 00:00:00", "utf-8");
		FileHelper.writeFile(sPath + File.separator + "101.documents.xml",
				"<ds><d id=\"9\" title=\"过期\" url=\"x.xml\" crtime=\"2000-01-01\"/></ds>", "utf-8");
		return sPath;
	}

	private static void waitReloaded(ListBaseActivity _tab, Object _oldAdapter, String _sPath) throws Exception {
		// Twenty rows on a new adapter prove the list was rebuilt from the server, since the stale
		// cache held one document.
		waitFor(() -> _tab.m_oAdapter != _oldAdapter && _tab.m_oAdapter.getCount() == 20);
		// The server's update time must have overwritten the stale timestamp.
		assertEquals("2024-05-20 09:00:00", FileHelper.readFile(_sPath + File.separator + "lmt.txt", "utf-8").trim());
		assertFalse(FileHelper.readFile(_sPath + File.separator + "101.documents.xml", "utf-8").contains("过期"));
	}

	@Test
	public void refreshButtonAndPullReloadFromServer() throws Exception {
		ListBaseActivity tab = openTab("1");
		String sPath = makeLocalListStale();
		Object old = tab.m_oAdapter;
		// The refresh button lives in the parent activity that hosts the tab, not in the tab
		// itself.
		tab.getParent().findViewById(R.id.refresh).performClick();
		waitReloaded(tab, old, sPath);

		makeLocalListStale();
		old = tab.m_oAdapter;
		ListView list = tab.m_oItemlist;
		// Measured height of the pull-to-refresh header. It must be positive, or the drag below
		// would have no distance to exceed.
		int nHeader = ((ViewGroup) tab.m_oPullRefreshListView.getRefreshViewContainer()).getChildAt(0).getMeasuredHeight();
		assertTrue(nHeader > 0);
		long lDown = SystemClock.uptimeMillis();
		// Synthesized drag: the finger goes down at y=50, moves in 10-pixel steps up to 50 +
		// 2*header + 40, then lifts. With a 60-pixel header it ends at y=210 after 16 moves.
		list.dispatchTouchEvent(MotionEvent.obtain(lDown, lDown, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 60; y <= 50 + 2 * nHeader + 40; y += 10) {
			list.dispatchTouchEvent(MotionEvent.obtain(lDown, lDown + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		// Before lifting, the widget must report more than one header height of pull.
		assertTrue(tab.m_oPullRefreshListView.getMoveDistance() > nHeader);
		// Lifting at the last move's position ends the drag, and the reload is then checked the
		// same way as for the button.
		list.dispatchTouchEvent(MotionEvent.obtain(lDown, lDown + 500, MotionEvent.ACTION_UP, 100, 50 + 2 * nHeader + 40, 0));
		waitReloaded(tab, old, sPath);
	}
}
