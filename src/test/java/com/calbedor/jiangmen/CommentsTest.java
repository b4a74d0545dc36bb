/*
 * Tests document comments against the stub server. postComments fills a document's comments
 * through HttpClient. The UI test then opens the document, flips to the comment page, pages
 * through it with the footer button, sends a reply and reopens the document to find the reply
 * listed first. The service test calls CommentService directly with a page number and size,
 * covering an empty page, an unreachable server and a truncated local comment file. Comments come
 * back newest first.
 */
package com.calbedor.jiangmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.persistent.Comment;
import com.calbedor.service.CommentService;
import com.calbedor.util.FilePathHelper;
import com.calbedor.util.HttpClient;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * 评论：翻到评论页，分页查看，写一条发送，重新打开后看到它。
 */
public class CommentsTest extends AppTestCase {
	private static void postComments(int _docId, int _count) throws Exception {
		// Comments are numbered from 1, so with _count 11 the newest is 评论11 and the oldest 评论1.
		for (int i = 1; i <= _count; i++) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("newsid", String.valueOf(_docId));
			params.put("content", "评论" + i);
			params.put("username", "读者");
			// The server answers "1" for each accepted comment. Any other answer fails the setup
			// at once.
			assertEquals("1", HttpClient.post(server.getBaseUrl() + "/comment", params));
		}
	}

	/** 点评论标签，等翻转动画与第一页评论 */
	private static ListView showComments(DocumentDetailActivity _detail) {
		_detail.findViewById(R.id.toogle_tab).performClick();
		// Advancing the main looper by 600 ms lets the flip animation finish before the comment
		// page's views are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		View page = _detail.findViewById(R.id.detail_page_comments);
		ListView list = page.findViewById(R.id.show_comments_list);
		waitFor(() -> page.getVisibility() == View.VISIBLE && list.getAdapter() != null);
		assertEquals(View.GONE, _detail.findViewById(R.id.detail_page_original).getVisibility());
		return list;
	}

	private static Comment comment(ListView _list, int _position) {
		// Positions index the ListView's adapter, which also holds the footer after all the
		// comments.
		return (Comment) _list.getAdapter().getItem(_position);
	}

	@Test
	public void commentsPageThroughWriteOneAndSeeItListed() throws Exception {
		postComments(1007, 11);
		DocumentDetailActivity detail = DocumentDetailTest.openDoc(this, 1007);
		ListView list = showComments(detail);
		// With 11 comments and a page size of 10, the adapter holds 10 comments plus the footer,
		// so the footer is subtracted.
		assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals("评论11", comment(list, 0).getContent());
		assertEquals(1, list.getFooterViewsCount());

		// The footer is the adapter's last view, and its button loads the next page.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		Button more = footer.findViewById(R.id.show_more_button);
		more.performClick();
		waitFor(() -> more.getText().toString().equals(app.getString(R.string.get_more)));
		// 12 is all 11 comments plus the footer. Index 10 is the 11th and oldest comment.
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("评论1", comment(list, 10).getContent());
		more.performClick();
		// The third click finds nothing more: the text becomes no_more_comment and the count stays
		// at 12.
		waitFor(() -> more.getText().toString().equals(app.getString(R.string.no_more_comment)));
		assertEquals(12, list.getAdapter().getCount());

		View page = detail.findViewById(R.id.detail_page_comments);
		page.findViewById(R.id.reply_img_button).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.reply_edittext_layout).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.bottom_buttonlayout).getVisibility());
		EditText edit = page.findViewById(R.id.reply_edittext);
		edit.setText("侨乡新貌好");
		int nToasts = ShadowToast.shownToastCount();
		page.findViewById(R.id.reply_button).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > nToasts);
		// Besides the toast, a sent reply leaves the input field empty.
		assertEquals("", edit.getText().toString());

		detail.finish();
		// Reopening loads the comments afresh, so the reply shows at position 0, ahead of 评论11.
		ListView again = showComments(DocumentDetailTest.openDoc(this, 1007));
		Comment mine = comment(again, 0);
		assertEquals("侨乡新貌好", mine.getContent());
		View row = again.getAdapter().getView(0, null, again);
		assertEquals("侨乡新貌好", ((TextView) row.findViewById(R.id.comment_content)).getText().toString());
		assertEquals("评论11", comment(again, 1).getContent());
	}

	@Test
	public void commentServiceReadsOnePageAndSavesTheAnswer() throws Exception {
		postComments(1008, 12);
		CommentService service = new CommentService();
		String sUrl = server.getBaseUrl() + "/comment";
		// Page 1 of size 10 for document 1008's 12 comments returns the 10 newest, 评论12 first.
		List first = service.getCommentList(1008, 1, 10, null, sUrl);
		assertEquals(10, first.size());
		Comment newest = (Comment) first.get(0);
		assertEquals("读者", newest.getUser());
		assertEquals("评论12", newest.getContent());
		assertTrue(newest.getTime().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
		List second = service.getCommentList(1008, 2, 10, null, sUrl);
		// Page 2 holds the remaining 2, ending with the oldest.
		assertEquals(2, second.size());
		assertEquals("评论1", ((Comment) second.get(1)).getContent());
		// 最后一次回答存在本地，getComments 从中读出
		assertEquals(2, service.getComments(1008).size());
		assertEquals(0, service.getCommentList(1008, 3, 10, null, sUrl).size());
		// 服务器不可用：空列表，不抛出
		assertEquals(0, service.getCommentList(1008, 1, 10, null, "http://127.0.0.1:1/comment").size());
		// 写了一半的评论文件：读出空列表，新评论另存一份
		File file = new File(FilePathHelper.getCommentsPath(), "1008_comments.xml");
		// An unterminated XML fragment is written over the saved answer.
		Files.write(file.toPath(), "<cs><c user=".getBytes("utf-8"));
		assertEquals(0, service.getComments(1008).size());
		Map<String, String> params = new HashMap<String, String>();
		params.put("content", "好");
		Comment comment = new Comment();
		comment.setParams(params);
		// saveComment must still store the new comment even though the existing file could not be
		// parsed.
		service.saveComment(1008, comment);
		assertEquals("好", ((Comment) service.getComments(1008).get(0)).getContent());
	}
}
