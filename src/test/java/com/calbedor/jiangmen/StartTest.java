/*
 * Starts the app through the splash screen and checks the five tab indicators by tag and label. It
 * waits for the news list, then renders the main window into a 480 by 800 PNG. Native graphics
 * mode lets Bitmap and Canvas produce real pixels. Because the shadow TabHost keeps indicators
 * outside the TabWidget, each one is moved into the widget with equal weight before drawing.
 */
package com.calbedor.jiangmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTabHost;

/**
 * 启动：启动页载入列表类型、频道与服务器配置后打开主界面。README 的启动命令运行本测试，
 * 并把主界面存为 target/main-tab.png。
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestCase {
	@Test
	public void splashOpensTabsForFirstThreeChannelsSearchAndMore() throws Exception {
		WCMAppActivity main = startApp();
		ShadowTabHost tabs = shadowOf(main.getTabHost());
		TabWidget widget = main.getTabWidget();
		// Tags 1 to 3 are the channel tabs, -1 is search and -2 is more, the same tags startTab
		// uses in the other tests.
		String[][] expected = { { "1", "新闻" }, { "2", "图片" }, { "3", "服务" }, { "-1", "搜索" }, { "-2", "更多" } };
		for (String[] tab : expected) {
			View indicator = shadowOf(tabs.getSpecByTag(tab[0])).getIndicatorAsView();
			assertEquals(tab[1], ((TextView) indicator.findViewById(R.id.tab_title)).getText().toString());
			// Robolectric 的 TabHost 只记下标签；像真的 TabHost 那样把标签放进 TabWidget 以便截图
			((ViewGroup) indicator.getParent()).removeView(indicator);
			// Width 0 with weight 1.0 shares the widget evenly: five tabs of 96 pixels each across
			// 480.
			widget.addView(indicator, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
		}
		widget.setCurrentTab(0);
		ListBaseActivity news = startTab(main, "1");
		ListView list = ((com.calbedor.widget.CMyRefreshListView) news.findViewById(R.id.pulllistview)).getListView();
		// Waiting for the list ensures the picture shows loaded documents.
		waitListLoaded(news);

		View screen = main.getWindow().getDecorView();
		// Exact measure specs fix the window at 480 by 800 before layout and drawing.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/main-tab.png")) {
			// PNG is lossless, so Bitmap.compress ignores the quality value of 100.
			assertTrue(picture.compress(Bitmap.CompressFormat.PNG, 100, out));
		}
	}
}
