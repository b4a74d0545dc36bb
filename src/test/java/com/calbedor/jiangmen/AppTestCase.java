/*
 * Base class for Robolectric tests that drive the app against an in-process WCM stub server.
 * Before each test it starts the shared server once, marks external storage as mounted, and saves
 * the server's address as the app's WCM address. Helpers then pump the main looper until a
 * condition holds, build activities that a screen launched, host tab content under a TabActivity,
 * and run the app from the splash screen to its main screen.
 */
package com.calbedor.jiangmen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.calbedor.jiangmen.manage.SysSettingHelper;
import com.calbedor.wcmstub.WcmServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTabHost;

/**
 * 测试基类：进程内启动 WCM 替身服务器，像用户在设置中那样把 wcmaddress 指向它。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * Static and created once per test process, so all tests share one running server and its base
	 * URL.
	 */
	protected static WcmServer server;

	protected Application app;

	@Before
	public void pointAtServer() throws Exception {
		// The class lock makes the null check and the start a single step.
		synchronized (AppTestCase.class) {
			if (server == null) {
				// The server serves the site files under stubs/wcm/site.
				server = new WcmServer(new File("stubs/wcm/site"), 0);
				server.start();
			}
		}
		// 像装了存储卡的手机：应用数据放在 Robolectric 为每个测试新建的外部存储目录下
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		SysSettingHelper.saveWCMAddress(app, server.getBaseUrl());
	}

	/** 让主线程处理消息，直到条件成立（后台线程照常运行） */
	protected static void waitFor(BooleanSupplier _condition) {
		// Polls for at most 15 seconds: each round runs pending main-thread tasks, checks the
		// condition, then sleeps 20 ms, so work posted from background threads gets handled.
		long lEnd = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (_condition.getAsBoolean()) {
				return;
			}
			// Fails the test with "timed out" once the deadline passes without the condition
			// holding.
			assertTrue("timed out", System.currentTimeMillis() < lEnd);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** 等列表界面 _list 的数据载入完：适配器已设好，载入中的提示已隐去 */
	protected static void waitListLoaded(ListBaseActivity _list) {
		waitFor(() -> _list.m_oAdapter != null && _list.loading_layout.getVisibility() == View.GONE);
	}

	/** 取出上一个界面启动的 Activity 并把它建起来 */
	protected static <T extends Activity> T startNext(Activity _from, Class<T> _class) {
		Intent intent = shadowOf(_from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		// The started intent must name exactly the expected class; on mismatch, the message shows
		// the class that was started instead.
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(_class.getName()));
		ActivityController<T> controller = Robolectric.buildActivity(_class, intent).setup();
		return controller.get();
	}

	/** 像 TabHost 那样启动主界面上标签 _tag 的内容界面，父界面为 _parent */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T startTab(TabActivity _parent, String _tag) {
		ShadowTabHost.ShadowTabSpec spec = shadowOf(shadowOf(_parent.getTabHost()).getSpecByTag(_tag));
		Intent intent = spec.getContentAsIntent();
		ActivityController<? extends Activity> controller;
		try {
			controller = Robolectric.buildActivity(
					(Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		// The content activity is built by hand, so its parent is set and its decor view placed
		// into the tab content area, as TabHost would do.
		shadowOf(controller.get()).setParent(_parent);
		controller.create().start().postCreate(null).resume();
		ViewGroup content = _parent.findViewById(android.R.id.tabcontent);
		// Only one tab's content is shown at a time, as after a tab switch.
		content.removeAllViews();
		content.addView(controller.get().getWindow().getDecorView());
		return (T) controller.get();
	}

	/** 从启动页开始，直到主界面的频道标签建好 */
	protected WCMAppActivity startApp() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		WCMAppActivity main = startNext(splash, WCMAppActivity.class);
		// The tab tagged "-2" existing is taken as the sign that the channel tabs are built.
		waitFor(() -> shadowOf(main.getTabHost()).getSpecByTag("-2") != null);
		return main;
	}
}
