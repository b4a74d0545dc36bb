/*
 * Runs searches from the search tab against the stub server. A keyword search must list only
 * documents whose title contains the word. Clicking the first result with an .xml URL must open
 * DocumentDetailActivity with that document's channel and id. An empty word is refused at once
 * with a toast, and a word with no match gives a toast and leaves the list without an adapter.
 */
package com.calbedor.jiangmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calbedor.persistent.Document;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * 搜索：关键字找到标题含它的文档并能打开；空关键字与找不到时给出提示。
 */
public class SearchTest extends AppTestCase {
	@Test
	public void wordFindsMatchingDocumentsAndOneOpensInDetail() {
		SearchActivity search = startTab(startApp(), "-1");
		ListView list = search.findViewById(R.id.searchList);
		((EditText) search.findViewById(R.id.search_value)).setText("侨");
		search.findViewById(R.id.search_btn).performClick();
		// The adapter is set only when results arrive, so its presence marks the search as
		// finished.
		waitFor(() -> list.getAdapter() != null);

		ListAdapter adapter = list.getAdapter();
		int nXmlDoc = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			Document doc = (Document) adapter.getItem(i);
			assertTrue(doc.getTitle(), doc.getTitle().contains("侨"));
			// Keeps the first result whose URL ends in .xml; that one is opened below.
			if (nXmlDoc < 0 && doc.getUrl().endsWith(".xml")) {
				nXmlDoc = i;
			}
		}
		assertTrue(adapter.getCount() > 1 && nXmlDoc >= 0);
		Document doc = (Document) adapter.getItem(nXmlDoc);
		list.performItemClick(list, nXmlDoc, nXmlDoc);
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals(DocumentDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The channel id is held as a string in the document params but must arrive as an int
		// extra.
		assertEquals(Integer.parseInt((String) doc.getParams().get("channelid")), intent.getIntExtra("channelid", 0));
		assertEquals(doc.getId(), intent.getIntExtra("docid", 0));
	}

	@Test
	public void emptyWordAndWordWithoutMatchAreReported() {
		SearchActivity search = startTab(startApp(), "-1");
		EditText word = search.findViewById(R.id.search_value);
		search.findViewById(R.id.search_btn).performClick();
		// The empty case toasts at once, with no wait and no request.
		assertEquals("检索内容不能为空", ShadowToast.getTextOfLatestToast());

		word.setText("没有这个词");
		search.findViewById(R.id.search_btn).performClick();
		waitFor(() -> "没有找到任何相关信息".equals(ShadowToast.getTextOfLatestToast()));
		// The no-match case must leave the list with no adapter at all, not an empty one.
		assertEquals(null, ((ListView) search.findViewById(R.id.searchList)).getAdapter());
	}
}
