/*
 * Drives ShareActivity for the sina and qq providers. The main test opens a document and picks
 * sina from the share dialog. It signs in by handing the provider's callback URL to
 * Authorize2Activity's WebViewClient, checks the stored token and expiry, posts, reads the post
 * back from the user timeline, and signs out. Other tests cover the character count, a stored
 * token near expiry, fetching the qq nickname from openid, and how the callback URL is parsed. The
 * helpers choose the current provider in OAuth2Util before building the share screen with a title
 * extra, so that choice must come first.
 */
package com.calbedor.jiangmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.calbedor.oauth.OAuth2AccessToken;
import com.calbedor.oauth.OAuth2Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sina.com.weibo.net.AccessToken;
import sina.com.weibo.net.Weibo;

/**
 * 分享：在文档上选新浪或腾讯微博，经 Authorize2Activity 登录（测试扮演提供方的回调跳转），
 * 看到内容与字数，发出，退出登录；以及字数、令牌过期与回调解析的规则。
 */
public class ShareTest extends AppTestCase {

	@Test
	public void shareToSinaSignsInPostsAndSignsOut() throws Exception {
		startApp();
		Intent intent = new Intent(app, DocumentDetailActivity.class);
		intent.putExtra("channelid", 101).putExtra("docid", 1001).putExtra("showotherinfo", true)
				.putExtra("docurl", server.getBaseUrl() + "/101/1001.xml");
		DocumentDetailActivity detail = Robolectric.buildActivity(DocumentDetailActivity.class, intent).setup().get();
		TextView title = detail.findViewById(R.id.doc_title);
		// The document loads asynchronously; waiting for its title ensures the detail data exists
		// before sharing.
		waitFor(() -> title.getText().length() > 0);

		ShareActivity share = pick(detail, R.id.share_btn, 0);
		TextView text = share.findViewById(R.id.edit_postmessage);
		// The prefilled message must hold the document URL and its title.
		waitFor(() -> text.getText().toString().contains(server.getBaseUrl() + "/101/1001.xml"));
		assertTrue(text.getText().toString().contains("侨乡新貌：城区绿道全线贯通"));
		// Empty account info means no stored token for sina yet.
		assertEquals("", text(share, R.id.account_info));

		// 没有令牌：登录按钮打开授权页，等它的结果
		share.findViewById(R.id.login_logout_btn).performClick();
		// Sign-in is started for a result, so the outcome comes back to the share screen through
		// receiveResult below.
		Intent authIntent = shadowOf(share).getNextStartedActivityForResult().intent;
		Authorize2Activity auth = Robolectric.buildActivity(Authorize2Activity.class, authIntent).setup().get();
		WebView web = auth.findViewById(R.id.web);
		String sAuthorizeUrl = shadowOf(web).getLastLoadedUrl();
		// The authorize page is the provider's OAuth2 endpoint with client_id wcmstub and the
		// URL-encoded callback as redirect_uri.
		assertTrue(sAuthorizeUrl, sAuthorizeUrl.startsWith("https://api.weibo.com/oauth2/authorize?client_id=wcmstub&"));
		String sCallback = server.getBaseUrl() + "/oauth/callback";
		assertTrue(sAuthorizeUrl.contains("redirect_uri=" + java.net.URLEncoder.encode(sCallback, "UTF-8")));
		long lBefore = System.currentTimeMillis();
		// Returning true means the WebView does not load the callback; the token is read from its
		// fragment instead.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				sCallback + "#access_token=tok1&expires_in=3600&uid=1000001"));
		assertTrue(auth.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		SharedPreferences sina = app.getSharedPreferences("sina", Context.MODE_PRIVATE);
		assertEquals("tok1", sina.getString("access_token", ""));
		long lExpires = sina.getLong("expires_in", 0);
		// Expiry is now plus 3600 seconds in milliseconds, bounded by the clock before and after
		// the call: an lBefore of 1000 gives at least 3601000.
		assertTrue(lExpires >= lBefore + 3600 * 1000L && lExpires <= System.currentTimeMillis() + 3600 * 1000L);

		// Hands the authorize result to the share screen, which must then show uid 1000001 as the
		// account.
		shadowOf(share).receiveResult(authIntent, Activity.RESULT_OK, null);
		waitFor(() -> "1000001".equals(text(share, R.id.account_info)));
		assertEquals(getString(R.string.caninput), text(share, R.id.leave_size3));
		// leave_size2 holds how many characters may still be typed; the prefilled text must use
		// some, but not all, of the 140.
		int nLeft = Integer.parseInt(text(share, R.id.leave_size2));
		assertTrue(nLeft > 0 && nLeft < 140);

		String sPost = text.getText().toString();
		int nToasts = ShadowToast.shownToastCount();
		share.findViewById(R.id.do_postmicroblog_button).performClick();
		waitFor(share::isFinishing);
		// A successful post finishes the screen after exactly one new toast.
		assertEquals(nToasts + 1, ShadowToast.shownToastCount());
		Weibo weibo = Weibo.getInstance();
		// Reads the user timeline back with the same token to prove the status reached the server
		// unchanged.
		weibo.setAccessToken(new AccessToken("tok1", null));
		String sTimeline = weibo.getUserTimeline(app, 1, "1000001");
		assertEquals(sPost, new JSONObject(sTimeline).getJSONArray("statuses").getJSONObject(0).getString("text"));

		// 从底栏的分享标签再次分享：记住的令牌与名字还在；退出登录清掉它们
		ShareActivity again = pick(detail, R.id.share_tab, 0);
		assertEquals("1000001", text(again, R.id.account_info));
		again.findViewById(R.id.login_logout_btn).performClick();
		// Signing out clears the shown account and the stored sina token.
		assertEquals("", text(again, R.id.account_info));
		assertEquals("", sina.getString("access_token", ""));
		// Clicked again while signed out, the same button starts authorization.
		again.findViewById(R.id.login_logout_btn).performClick();
		assertEquals(Authorize2Activity.class.getName(),
				shadowOf(again).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/** 链接不论长短，新浪记 10 字、腾讯记 11 字；其余汉字一字，英文两个算一字；过 140 字不发 */
	@Test
	public void countsLinksAndRefusesPostsOverTheLimit() {
		// Worked count: two Chinese characters count 2, the two spaces count 1, and the two links
		// count 10 each for sina, so 23 is used and 117 is left. For qq the links count 11 each,
		// so 25 is used and 115 is left.
		String sText = "中文 http://a.com/very/long/path?x=1 https://b.cn";
		assertEquals("117", typeInto(open("sina"), sText));
		ShareActivity qq = open("qq");
		assertEquals("115", typeInto(qq, sText));

		// Stores a sina token valid for an hour, so the post below is refused for its length, not
		// for sign-in.
		store("sina", System.currentTimeMillis() + 3600 * 1000L);
		ShareActivity sina = open("sina");
		// 141 copies of one character exceed 140 by one, so the count shows 1 with the over-limit
		// label.
		String sLong = new String(new char[141]).replace('\0', '侨');
		assertEquals("1", typeInto(sina, sLong));
		assertEquals(getString(R.string.morethan), text(sina, R.id.leave_size3));
		sina.findViewById(R.id.do_postmicroblog_button).performClick();
		// A refused post shows a toast and leaves the screen open.
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertFalse(sina.isFinishing());
	}

	/** 记住的令牌剩不到 10 秒就算过期：不算登录，发不出，登录按钮去授权 */
	@Test
	public void storedTokenAboutToExpireCountsAsSignedOut() {
		// Five seconds left is under the 10-second margin, so the stored token counts as expired.
		store("sina", System.currentTimeMillis() + 5000);
		ShareActivity share = open("sina");
		assertEquals("", text(share, R.id.account_info));
		share.findViewById(R.id.do_postmicroblog_button).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertFalse(share.isFinishing());
		share.findViewById(R.id.login_logout_btn).performClick();
		assertEquals(Authorize2Activity.class.getName(),
				shadowOf(share).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/** 腾讯微博：记住的令牌没有名字时用 openid 向服务取昵称，发出经 TAPI */
	@Test
	public void qqTokenFetchesTheNickAndPostsThroughTapi() {
		// The stored qq token has an openid but no name, so the share screen must fetch the
		// nickname.
		app.getSharedPreferences("qq", Context.MODE_PRIVATE).edit().putString("access_token", "q")
				.putLong("expires_in", System.currentTimeMillis() + 3600 * 1000L).putString("openid", "qq42").commit();
		// 真机上昵称经网络才到，总在 onCreate 清空用户名之后；替身即时回答，所以让取昵称的线程等 onCreate 走完
		final ShareActivity share;
		synchronized (OAuth2AccessToken.class) {
			share = create("qq");
		}
		waitFor(() -> text(share, R.id.edit_postmessage).contains("标题") && "qq42".equals(text(share, R.id.account_info)));
		// The fetched nickname must also be written back to the qq preferences under name.
		assertEquals("qq42", app.getSharedPreferences("qq", Context.MODE_PRIVATE).getString("name", ""));
		share.findViewById(R.id.do_postmicroblog_button).performClick();
		waitFor(share::isFinishing);
	}

	/** 回调地址上 # 片段优先于 ? 查询串；只有查询串时也读；不带令牌的回调取消；别的地址照常载入 */
	@Test
	public void authorizeReadsFragmentBeforeQueryAndCancelsWithoutToken() {
		startApp();
		String sCallback = server.getBaseUrl() + "/oauth/callback";
		SharedPreferences qq = app.getSharedPreferences("qq", Context.MODE_PRIVATE);
		// Authorize2Activity is built without an intent below, so the provider chosen here decides
		// where the token is stored.
		OAuth2Util.getInstance().setCurWeibo("qq");

		Authorize2Activity auth = Robolectric.buildActivity(Authorize2Activity.class).setup().get();
		WebView web = auth.findViewById(R.id.web);
		// A URL other than the callback returns false, so the WebView loads it and the page stays
		// open.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://open.t.qq.com/login"));
		assertFalse(auth.isFinishing());
		// Query and fragment both carry values; the fragment wins, so frag and o2 are stored, not
		// query and o1.
		shadowOf(web).getWebViewClient().onPageStarted(web,
				sCallback + "?access_token=query&openid=o1#access_token=frag&openid=o2&openkey=k2", null);
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		assertEquals("frag", qq.getString("access_token", ""));
		assertEquals("o2", qq.getString("openid", ""));

		auth = Robolectric.buildActivity(Authorize2Activity.class).setup().get();
		web = auth.findViewById(R.id.web);
		// With only a query string, its access_token is read and stored.
		shadowOf(web).getWebViewClient().onPageStarted(web, sCallback + "?access_token=query&expires_in=60", null);
		assertEquals("query", qq.getString("access_token", ""));

		auth = Robolectric.buildActivity(Authorize2Activity.class).setup().get();
		web = auth.findViewById(R.id.web);
		// A callback whose fragment has no token cancels; the token stored earlier, query, is left
		// unchanged.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, sCallback + "#error=access_denied");
		assertTrue(auth.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(auth).getResultCode());
		assertEquals("query", qq.getString("access_token", ""));
	}

	/** 在详情页点分享按钮或标签 _viewId，在对话框里选第 _which 项，建起打开的分享页 */
	private static ShareActivity pick(DocumentDetailActivity _detail, int _viewId, int _which) {
		_detail.findViewById(_viewId).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(_which);
		return startNext(_detail, ShareActivity.class);
	}

	/** 像详情页那样为微博 _weibo 打开分享页，等它填好内容 */
	private ShareActivity open(String _weibo) {
		ShareActivity share = create(_weibo);
		waitFor(() -> text(share, R.id.edit_postmessage).contains("标题"));
		return share;
	}

	private ShareActivity create(String _weibo) {
		// The provider must be set before the activity is built.
		OAuth2Util.getInstance().setCurWeibo(_weibo);
		Intent intent = new Intent(app, ShareActivity.class).putExtras(new Bundle());
		// The share message is prefilled from this title, which open waits to see.
		intent.putExtra("title", "标题");
		return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
	}

	private void store(String _weibo, long _expires) {
		// A stored name of n means the screen has an account to show without fetching a nickname.
		app.getSharedPreferences(_weibo, Context.MODE_PRIVATE).edit().putString("access_token", "t")
				.putLong("expires_in", _expires).putString("name", "n").commit();
	}

	private static String typeInto(ShareActivity _share, String _text) {
		((TextView) _share.findViewById(R.id.edit_postmessage)).setText(_text);
		// The remaining count is read straight after setText, so it must update as the text
		// changes.
		return text(_share, R.id.leave_size2);
	}

	private static String text(Activity _activity, int _id) {
		return ((TextView) _activity.findViewById(_id)).getText().toString();
	}

	private String getString(int _id) {
		return app.getString(_id);
	}
}
