/*
 * Opens channel 101's documents from the news list as a user would, and checks what the detail
 * screen shows for each kind: text with a picture, a picture gallery, video, an attachment, a
 * written-out web page and an HTML page. clickDoc and openDoc are static so other test classes can
 * reuse them with their own AppTestCase. A detail screen counts as loaded once its refresh button
 * is visible. Further tests cover refreshing a changed local copy, releasing location updates on
 * destroy, and flinging between documents across the boundary of the first and second list page.
 */
package com.calbedor.jiangmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.calbedor.jiangmen.imagezoom.ImageViewZoomActivity;
import com.calbedor.util.FileHelper;
import com.calbedor.widget.CMyRefreshListView;
import com.calbedor.widget.GuideGallery;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * 详情页：从新闻列表（栏目101）点开文档，看正文、图片、图集、视频、附件、网页正文，刷新与左右滑动翻篇。
 */
public class DocumentDetailTest extends AppTestCase {
	/** 启动应用，打开“新闻”标签，等栏目101的列表载入后像用户那样点开文档_docId */
	static ListBaseActivity clickDoc(AppTestCase _test, int _docId) {
		ListBaseActivity news = startTab(_test.startApp(), "1");
		// The ListView inside the pull-to-refresh widget. Its adapter items are checked with
		// instanceof before being read as documents.
		ListView list = ((CMyRefreshListView) news.findViewById(R.id.pulllistview)).getListView();
		waitListLoaded(news);
		// Scans the adapter items for the Document with the requested id, and uses its index as
		// both position and row id for the click.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof com.calbedor.persistent.Document
					&& ((com.calbedor.persistent.Document) item).getId() == _docId) {
				list.performItemClick(null, i, i);
				return news;
			}
		}
		// Reached only when no item in the loaded list has that id.
		throw new AssertionError("no document " + _docId + " in the list");
	}

	static DocumentDetailActivity openDoc(AppTestCase _test, int _docId) {
		return waitLoaded(startNext(clickDoc(_test, _docId), DocumentDetailActivity.class));
	}

	private static DocumentDetailActivity waitLoaded(DocumentDetailActivity _detail) {
		// The refresh button becoming visible marks the end of loading.
		waitFor(() -> _detail.findViewById(R.id.refresh).getVisibility() == View.VISIBLE);
		return _detail;
	}

	private static String text(android.app.Activity _activity, int _id) {
		return ((TextView) _activity.findViewById(_id)).getText().toString();
	}

	@Test
	public void textDocumentShowsItsPartsAndItsPictureOpensTheZoomScreen() {
		DocumentDetailActivity detail = openDoc(this, 1001);
		Intent opened = detail.getIntent();
		assertEquals(101, opened.getIntExtra("channelid", 0));
		// The list click passes channel id 101 and showotherinfo true in the intent.
		assertTrue(opened.getBooleanExtra("showotherinfo", false));
		assertEquals("侨乡新貌：城区绿道全线贯通", text(detail, R.id.doc_title));
		assertEquals("2024-05-20 18:00", text(detail, R.id.release_time));
		assertEquals("江门日报", text(detail, R.id.doc_source));
		assertEquals("城区绿道今日全线贯通，市民可沿江骑行。", text(detail, R.id.doc_content));
		assertEquals("本地", text(detail, R.id.doc_detail_channel_name));
		ImageView picture = detail.findViewById(R.id.doc_at_img);
		// The picture loads asynchronously, so the test waits until it is visible and holds a
		// bitmap.
		waitFor(() -> picture.getVisibility() == View.VISIBLE && picture.getDrawable() instanceof BitmapDrawable);

		picture.performClick();
		Intent zoom = shadowOf(detail).peekNextStartedActivity();
		// The zoom screen receives the image's full address on the stub server.
		assertEquals(server.getBaseUrl() + "/images/red.png", zoom.getStringExtra("imageurl"));
		ImageViewZoomActivity zoomScreen = startNext(detail, ImageViewZoomActivity.class);
		waitFor(() -> zoomScreen.findViewById(R.id.imagezoomcontent).getVisibility() == View.VISIBLE);
		// Visible zoom content and a hidden loading layout mean the image has also finished
		// loading there.
		assertEquals(View.GONE, zoomScreen.findViewById(R.id.loading_layout).getVisibility());
	}

	@Test
	public void galleryOfPicturesOpensTheImageGalleryAtTheClickedPicture() {
		DocumentDetailActivity detail = openDoc(this, 1002);
		GuideGallery gallery = detail.findViewById(R.id.image_wall_gallery);
		waitFor(() -> gallery.getAdapter() != null);
		// A multi-picture document shows the gallery block and hides the single-picture view.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.doc_at_imgs).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.doc_at_img).getVisibility());
		assertEquals(4, gallery.getAdapter().getCount());
		assertEquals(4, ((android.view.ViewGroup) detail.findViewById(R.id.gallery_point_linear)).getChildCount());

		// Position 2 is the third picture. The intent carries the document id and this position.
		gallery.performItemClick(null, 2, 2);
		Intent intent = shadowOf(detail).peekNextStartedActivity();
		assertEquals(1002, intent.getIntExtra("docid", 0));
		assertEquals(2, intent.getIntExtra("position", 0));
		ImageGalleryActivity big = startNext(detail, ImageGalleryActivity.class);
		Gallery pictures = big.findViewById(R.id.image_wall_gallery);
		waitFor(() -> pictures.getAdapter() != null);
		// The gallery is measured and laid out at 480x600 by hand so that it builds its child
		// views and reports a selection.
		pictures.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		pictures.layout(0, 0, 480, 600);
		// The counter is 1-based: position 2 of 4 shows "3/4", together with the third picture's
		// description.
		waitFor(() -> text(big, R.id.imgsum).equals("3/4"));
		assertEquals(4, pictures.getAdapter().getCount());
		assertEquals("晒谷场", text(big, R.id.image_desc));
	}

	@Test
	public void videoOpensThePlayerWithItsAddress() {
		DocumentDetailActivity detail = openDoc(this, 1003);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.playvideoBtnBg).getVisibility());
		detail.findViewById(R.id.playvideoBtn).performClick();
		Intent intent = shadowOf(detail).peekNextStartedActivity();
		String sUrl = server.getBaseUrl() + "/101/1003.mp4";
		assertEquals(sUrl, intent.getStringExtra("url"));
		// local is false because the address is a network URL, not a local file.
		assertFalse(intent.getBooleanExtra("local", true));
		VideoPlayActivity player = startNext(detail, VideoPlayActivity.class);
		VideoView video = player.findViewById(R.id.videoview);
		assertEquals(sUrl, shadowOf(video).getVideoURIString());
	}

	@Test
	public void attachmentsAreLinksToTheirFiles() {
		DocumentDetailActivity detail = openDoc(this, 1004);
		TextView attachments = detail.findViewById(R.id.attachments);
		assertEquals(View.VISIBLE, attachments.getVisibility());
		assertEquals("检查表.pdf", attachments.getText().toString());
		// The attachment label is a link: exactly one URLSpan points to the PDF on the server.
		URLSpan[] links = ((Spanned) attachments.getText()).getSpans(0, attachments.length(), URLSpan.class);
		assertEquals(1, links.length);
		assertEquals(server.getBaseUrl() + "/101/1004.pdf", links[0].getURL());
	}

	@Test
	public void webPageDocumentIsWrittenToDiskAndShownInTheWebView() throws Exception {
		DocumentDetailActivity detail = openDoc(this, 1005);
		WebView web = detail.findViewById(R.id.webview);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.content).getVisibility());
		String sUrl = shadowOf(web).getLastLoadedUrl();
		assertTrue(sUrl, sUrl.startsWith("file:///") && sUrl.endsWith("1005.html"));
		String sHtml = new String(Files.readAllBytes(new File(sUrl.substring("file://".length())).toPath()),
				StandardCharsets.UTF_8);
		assertTrue(sHtml.contains("<h1>专题：侨乡历史文化街区</h1>"));
		// The {#rootpath} placeholder must have been replaced before the page was written.
		assertFalse("rootpath replaced", sHtml.contains("{#rootpath}"));
		// 网页的脚本读不到别的本地文件
		assertFalse(web.getSettings().getAllowFileAccessFromFileURLs());
		assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
	}

	@Test
	public void leavingBeforeALocationFixStopsAskingForOne() {
		// Built from an explicit intent rather than from the list, so the controller can drive the
		// lifecycle all the way to destroy.
		Intent intent = new Intent(app, DocumentDetailActivity.class).putExtra("channelid", 101)
				.putExtra("docid", 1001).putExtra("docurl", server.getBaseUrl() + "/101/1001.xml");
		ActivityController<DocumentDetailActivity> controller = Robolectric.buildActivity(
				DocumentDetailActivity.class, intent).setup();
		waitLoaded(controller.get());
		ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		assertFalse(location.getLocationUpdateListeners().isEmpty());
		controller.pause().stop().destroy();
		// After pause, stop and destroy with no location fix received, no listener remains.
		assertTrue(location.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void refreshDownloadsTheDocumentAgain() throws Exception {
		DocumentDetailActivity detail = openDoc(this, 1001);
		// 本地副本被改过：刷新后显示的是服务器上的正文
		String sLocal = new com.calbedor.service.ChannelService(app).getLocalChannelPath(101) + "/1001.xml";
		// Overwrites the cached copy with a document titled 旧, so seeing the server's title proves
		// a fresh download.
		FileHelper.writeFile(sLocal, "<doc><property><doctitle>旧</doctitle></property></doc>", "utf-8");
		detail.findViewById(R.id.refresh).performClick();
		waitLoaded(detail);
		assertEquals("侨乡新貌：城区绿道全线贯通", text(detail, R.id.doc_title));
		// The refreshed copy was written back to disk: it contains a caption from the server's
		// document.
		assertTrue(new String(Files.readAllBytes(new File(sLocal).toPath()), StandardCharsets.UTF_8).contains("绿道一角"));
	}

	/**
	 * Calls onFling directly with a down and an up event 100 ms apart, a 10-pixel vertical drift
	 * and an x velocity of _toX - _fromX. For example, 400 to 100 gives -300, a leftward swipe.
	 */
	private static boolean fling(DocumentDetailActivity _detail, float _fromX, float _toX) {
		long lNow = SystemClock.uptimeMillis();
		return _detail.onFling(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, _fromX, 300, 0),
				MotionEvent.obtain(lNow, lNow + 100, MotionEvent.ACTION_UP, _toX, 310, 0), _toX - _fromX, 0);
	}

	@Test
	public void flingWalksToTheNextAndPreviousDocumentAcrossPages() {
		// Document 1020 is the last of the first 20-row page, so the next one, 1021, lies on the
		// second page.
		DocumentDetailActivity last = openDoc(this, 1020);
		// 第0页最后一篇向左滑：第1页第一篇
		assertTrue(fling(last, 400, 100));
		// Moving to another document finishes the current screen and starts a new one.
		assertTrue(last.isFinishing());
		Intent intent = shadowOf(last).peekNextStartedActivity();
		assertEquals(1021, intent.getIntExtra("docid", 0));
		assertEquals(101, intent.getIntExtra("channelid", 0));
		DocumentDetailActivity next = waitLoaded(startNext(last, DocumentDetailActivity.class));
		assertEquals("访谈：高校如何服务地方", text(next, R.id.doc_title));
		// 向右滑回到上一篇
		assertTrue(fling(next, 100, 400));
		// The rightward fling (velocity +300) starts document 1020 again.
		assertEquals(1020, shadowOf(next).getNextStartedActivity().getIntExtra("docid", 0));
		// 滑得不够远或偏竖直不翻篇
		assertFalse(fling(next, 300, 200));
	}

	@Test
	public void htmlDocumentOpensInTheWebViewScreen() {
		// Document 1006 is an HTML page. The click opens DocWebViewActivity, which loads the
		// server URL directly, instead of the detail screen.
		ListBaseActivity news = clickDoc(this, 1006);
		DocWebViewActivity page = startNext(news, DocWebViewActivity.class);
		WebView web = page.findViewById(R.id.webview);
		assertEquals(server.getBaseUrl() + "/101/1006.html", shadowOf(web).getLastLoadedUrl());
	}
}
