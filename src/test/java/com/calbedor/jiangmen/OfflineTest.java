/*
 * Checks that after the offline setting is saved, channel lists and documents come only from files
 * already on disk and the stub server gets no new request. The test first loads the news tab and
 * its first document online. It then waits until the server's request count stops changing across
 * half a second. Reopened offline, the list must show the same document count and title, and a
 * refresh must add no request. After the channel's folder is deleted, the list must be empty,
 * again with no request.
 */
package com.calbedor.jiangmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.jiangmen.adapter.CommonAdapter;
import com.calbedor.jiangmen.manage.SysSettingHelper;
import com.calbedor.service.ChannelService;
import com.calbedor.util.FileHelper;
import com.calbedor.widget.CMyRefreshListView;

import java.io.File;

import org.junit.Test;

/**
 * 离线：列表和文档只取自已存在的文件，不向服务器取任何东西。
 */
public class OfflineTest extends AppTestCase {

	/** 打开频道标签，等第一个子频道的列表载入 */
	private static ListView openList(ListBaseActivity _tab) {
		ListView list = ((CMyRefreshListView) _tab.findViewById(R.id.pulllistview)).getListView();
		waitListLoaded(_tab);
		return list;
	}

	private static int docCount(ListView _list) {
		ListAdapter adapter = _list.getAdapter();
		// When a ListView has header or footer views it wraps the adapter in
		// HeaderViewListAdapter; unwrapping reaches the CommonAdapter beneath.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return ((CommonAdapter) adapter).getRealCount();
	}

	/** 点开列表的第一篇，等文档显示出标题 */
	private static DocumentDetailActivity openFirstDoc(ListBaseActivity _tab, ListView _list) {
		// The position is offset by the header count so the first document row, not a header, is
		// clicked.
		_list.performItemClick(null, _list.getHeaderViewsCount(), 0);
		DocumentDetailActivity detail = startNext(_tab, DocumentDetailActivity.class);
		waitFor(() -> title(detail).length() > 0);
		return detail;
	}

	private static String title(DocumentDetailActivity _detail) {
		return ((TextView) _detail.findViewById(R.id.doc_title)).getText().toString();
	}

	@Test
	public void offlineShowsOnlyWhatIsOnDiskAndFetchesNothing() throws Exception {
		WCMAppActivity main = startApp();
		ListBaseActivity news = startTab(main, "1");
		ListView list = openList(news);
		int nDocs = docCount(list);
		String sTitle = title(openFirstDoc(news, list));
		// 等在线时的请求都结束
		int nRequests;
		// Polls until two reads 500 ms apart agree; nRequests then holds the settled count used as
		// the baseline for every later check.
		do {
			nRequests = server.getRequests().size();
			Thread.sleep(500);
		} while (nRequests != server.getRequests().size());

		SysSettingHelper.saveOffline(app, "1");
		// The tab is started again after saving "1", so the new screen loads with offline on.
		news = startTab(main, "1");
		list = openList(news);
		assertEquals(nDocs, docCount(list));
		DocumentDetailActivity detail = openFirstDoc(news, list);
		assertEquals(sTitle, title(detail));
		// 刷新也不去服务器取
		detail.findViewById(R.id.refresh).performClick();
		// The refresh button stays visible after the click, and the unchanged request count below
		// shows nothing was fetched.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.refresh).getVisibility());
		assertEquals(nRequests, server.getRequests().size());

		// 磁盘上没有这个频道的文件：什么也不显示
		FileHelper.deleteDir(new File(new ChannelService(app).getLocalChannelPath(101)));
		// With channel 101's local folder deleted, a freshly opened news tab must list no
		// document.
		assertEquals(0, docCount(openList(startTab(main, "1"))));
		assertEquals(nRequests, server.getRequests().size());
		// Checked last: the online list did hold documents, so the earlier equal count was not
		// simply zero against zero.
		assertTrue(nDocs > 0);
	}
}
