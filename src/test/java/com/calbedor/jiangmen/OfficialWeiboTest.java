/*
 * Follows the official weibo sub-channel of the service tab from a stale stored token to a listed
 * timeline. Static fields left by other tests in the same process are reset by reflection. A token
 * expiring in five seconds is then stored, so opening the channel must start Authorize2Activity
 * and list no rows. The test plays the provider's redirect to the authorize page, posts a status
 * through the Weibo client with the new token, and refreshes. The list must then show that post
 * and uid 1000001, and the detail screen must inflate with its retweet picture holder.
 */
package com.calbedor.jiangmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.listtype.OfficialweiboList;
import com.calbedor.weibo.CMyWeiboHelper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import sina.com.weibo.net.AccessToken;
import sina.com.weibo.net.Weibo;

/**
 * 官方微博频道（303，类型 18）：令牌无效时打开登录页；登录后列出时间线。
 */
public class OfficialWeiboTest extends AppTestCase {

	@Test
	public void officialWeiboChannelSignsInThenListsTimeline() throws Exception {
		// 进程里只有一个应用：像新启动那样放下别的测试留下的单例与开关
		reset(CMyWeiboHelper.class, "instance", null);
		reset(OfficialweiboList.class, "count", 0);
		// 记住的令牌还剩 5 秒，算作过期
		app.getSharedPreferences("sina", Context.MODE_PRIVATE).edit().putString("access_token", "old")
				.putLong("expires_in", System.currentTimeMillis() + 5000).commit();
		WCMAppActivity main = startApp();
		ListBaseActivity service = startTab(main, "3");
		LinearLayout nav = service.findViewById(R.id.column_title_layout);
		// Waits until the column strip has four entries; the third, at index 2, must be the
		// official weibo one.
		waitFor(() -> nav.getChildCount() == 4);
		assertEquals("官方微博", ((TextView) nav.getChildAt(2)).getText().toString());
		// Drops intents queued during startup, so the next one seen is the one this click starts.
		shadowOf(app).clearNextStartedActivities();
		nav.getChildAt(2).performClick();
		waitFor(() -> {
			// Each poll advances the main looper clock by 100 ms, letting delayed work run until
			// an activity is started.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return shadowOf(app).peekNextStartedActivity() != null;
		});
		Intent authIntent = shadowOf(app).getNextStartedActivity();
		assertEquals(Authorize2Activity.class.getName(), authIntent.getComponent().getClassName());
		ListView list = ((com.calbedor.widget.CMyRefreshListView) service.findViewById(R.id.pulllistview)).getListView();
		// Data rows are the adapter count minus header and footer views; zero means nothing was
		// listed without a valid token.
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		Authorize2Activity auth = Robolectric.buildActivity(Authorize2Activity.class, authIntent).setup().get();
		WebView web = auth.findViewById(R.id.web);
		// Handing the callback URL to the WebViewClient plays the provider's redirect; the
		// fragment carries token tok2, expires_in 3600 and uid 1000001.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				server.getBaseUrl() + "/oauth/callback#access_token=tok2&expires_in=3600&uid=1000001");
		// nanoTime makes the text unique, so the row matched below can only be the status posted
		// in this run.
		String sPost = "官方微博 " + System.nanoTime();
		Weibo weibo = Weibo.getInstance();
		weibo.setAccessToken(new AccessToken("tok2", null));
		weibo.update(app, sPost);

		main.findViewById(R.id.refresh).performClick();
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals(sPost, ((TextView) row.findViewById(R.id.weibo_text)).getText().toString());
		assertEquals("1000001", ((TextView) row.findViewById(R.id.screen_name)).getText().toString());
		// No further activity is started, so the token saved from the callback was accepted and
		// sign-in is not asked for again.
		assertNull(shadowOf(app).getNextStartedActivity());

		// 微博详情界面建得起来，找得到微博的各个视图
		OfficialWeiboDetailActivity detail = Robolectric.buildActivity(OfficialWeiboDetailActivity.class).setup().get();
		assertTrue(detail.findViewById(R.id.retweet_pic_holder) instanceof LinearLayout);
	}

	/**
	 * Writes a static field, private or not, through reflection; the null target works only
	 * because the field is static.
	 */
	private static void reset(Class<?> _class, String _field, Object _value) throws Exception {
		Field field = _class.getDeclaredField(_field);
		field.setAccessible(true);
		field.set(null, _value);
	}
}
