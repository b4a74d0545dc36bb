/*
 * Opens the three channel screens that are not lists from an intent carrying only "ChannelId", as
 * a list click would: the child channels' latest-document tabs, the map and the stock view. Each
 * test starts the app first, then waits for asynchronous loading before checking tabs, texts or
 * saved files. The stock tests route HTTP through a local proxy by setting the http.proxyHost and
 * http.proxyPort system properties, and clear them in finally so later tests in the same JVM
 * connect directly again.
 */
package com.calbedor.jiangmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.service.ChannelService;
import com.calbedor.util.FileHelper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/**
 * 以界面打开的频道（列表类型 9、10、12）：子频道最新文档标签页、地图、股票。
 */
public class ChannelScreensTest extends AppTestCase {

	/** 像 ListBaseActivity.openDocListPage 那样带频道id打开频道的界面 */
	private <T extends Activity> T openChannel(Class<T> _class, int _channelId) {
		Intent intent = new Intent(app, _class).putExtra("ChannelId", _channelId);
		// setup() runs the activity through create, start and resume, so loading has begun when
		// this returns.
		return Robolectric.buildActivity(_class, intent).setup().get();
	}

	@Test
	public void tabSingleDocShowsTheNewestDocumentOfEachChildChannel() {
		startApp();
		TabSingleDocActivity screen = openChannel(TabSingleDocActivity.class, 206);
		ShadowTabHost tabs = shadowOf(screen.getTabHost());
		// Once the second tag's spec exists, both child-channel tabs have been added.
		waitFor(() -> tabs.getSpecByTag("历史") != null);
		assertEquals("走进侨乡", ((TextView) screen.findViewById(R.id.header_title)).getText().toString());
		// Each row holds the tab tag and title, the child channel id, and the id of that child's
		// newest document.
		Object[][] expected = { { "简介", 2061, 1004 }, { "历史", 2062, 1005 } };
		for (Object[] tab : expected) {
			ShadowTabHost.ShadowTabSpec spec = shadowOf(tabs.getSpecByTag((String) tab[0]));
			assertEquals(tab[0], ((TextView) spec.getIndicatorAsView().findViewById(R.id.tab_title)).getText().toString());
			Intent content = spec.getContentAsIntent();
			assertEquals(DocumentDetailActivity.class.getName(), content.getComponent().getClassName());
			assertEquals(tab[1], content.getIntExtra("channelid", 0));
			assertEquals(tab[2], content.getIntExtra("docid", 0));
			assertTrue(content.getStringExtra("docurl").endsWith("/101/" + tab[2] + ".xml"));
		}
	}

	@Test
	public void mapShowsATabPerPointAndKeepsTheUpdateTime() throws Exception {
		startApp();
		WCMMapActivity map = openChannel(WCMMapActivity.class, 204);
		// Tags are the point numbers. Once tab "2" exists, both points have been added.
		waitFor(() -> shadowOf(map.getTabHost()).getSpecByTag("2") != null);
		String[][] expected = { { "1", "江门市人民政府\n22.5787,113.0819" }, { "2", "开平碉楼\n22.3738,112.5705" } };
		for (String[] point : expected) {
			BaiduMapsActivity tab = startTab(map, point[0]);
			// The map tab's view shows the point name, a newline, then latitude and longitude
			// separated by a comma.
			assertEquals(point[1], ((TextView) tab.findViewById(R.id.mapview)).getText().toString());
		}
		String sLocalPath = new ChannelService(app).getLocalChannelPath(204);
		assertTrue(FileHelper.fileExists(sLocalPath + File.separator + "map.xml"));
		// The saved map_lmt.txt must equal the stub's lmt.txt for channel 204, both decoded as
		// UTF-8.
		assertEquals(new String(Files.readAllBytes(Paths.get("stubs/wcm/site/204/lmt.txt")), "utf-8"),
				FileHelper.readFile(sLocalPath + File.separator + "map_lmt.txt", "utf-8"));
	}

	@Test
	public void stockShowsTheChartAndReportsTheRefusedQuote() throws Exception {
		startApp();
		int nToasts = ShadowToast.shownToastCount();
		// 行情服务的地址都在外网：让这些请求经本机的替身服务器代理，不出本机
		System.setProperty("http.proxyHost", "127.0.0.1");
		// The proxy port is the stub server's own port, taken from its base URL.
		System.setProperty("http.proxyPort", String.valueOf(new URL(server.getBaseUrl()).getPort()));
		try {
			StockActivity stock = openChannel(StockActivity.class, 205);
			ImageView chart = (ImageView) stock.findViewById(R.id.min_chart);
			// Both signals are needed: the chart's tag holds the saved chart file path (checked
			// below), and a new toast reports the refused quote request.
			waitFor(() -> chart.getTag() != null && ShadowToast.shownToastCount() > nToasts);
			assertEquals(View.VISIBLE, stock.findViewById(R.id.stock_data).getVisibility());
			assertEquals(View.GONE, stock.findViewById(R.id.loading_layout).getVisibility());
			assertTrue(new File(chart.getTag().toString()).length() > 0);
			assertTrue(chart.getDrawable() instanceof BitmapDrawable);
			// 代码为空的行情请求被 HttpClient 拒绝：界面不显示行情
			assertEquals("", ((TextView) stock.findViewById(R.id.stock_name)).getText().toString());
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	/** 走势图请求答回的不是图片（如出错页）：显示默认图，不崩溃 */
	@Test
	public void stockChartThatIsNoPictureShowsTheDefaultImage() throws Exception {
		startApp();
		// 像真机那样，解不出的文件得到 null
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// Port 0 lets the system pick a free loopback port. Backlog 0 uses the default.
		HttpServer error = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		error.createContext("/", _exchange -> {
			// A length of 0 in sendResponseHeaders means a chunked body of unknown length. Every
			// path answers 200 with the five bytes "error", which do not decode as an image.
			_exchange.sendResponseHeaders(200, 0);
			_exchange.getResponseBody().write("error".getBytes());
			_exchange.close();
		});
		error.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(error.getAddress().getPort()));
		try {
			StockActivity stock = openChannel(StockActivity.class, 205);
			ImageView chart = (ImageView) stock.findViewById(R.id.min_chart);
			// The chart gets its click listener once loading has finished, so that is the signal
			// to stop waiting.
			waitFor(chart::hasOnClickListeners);
			assertEquals(R.drawable.piclistview_default, shadowOf(chart.getDrawable()).getCreatedFromResId());
			// No file path is tagged when the chart could not be decoded.
			assertEquals(null, chart.getTag());
		} finally {
			// stop(0) shuts the server down at once, before the proxy settings are cleared.
			error.stop(0);
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
