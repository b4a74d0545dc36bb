/*
 * Base for screens that share the options menu inflated from R.menu.menu and that route the back
 * key and each menu item to the matching Tool action.
 */
package com.calbedor.jiangmen;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.calbedor.util.Tool;

/**
 * 非列表页的基类：提供菜单（设置、清除缓存、关于、退出）和返回键退出
 */
public class BaseActivity extends Activity {

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press counts; repeats generated by holding the key fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Tool.exit4KeyBack(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		switch (item.getItemId()) {
		case R.id.setting:
			Tool.setting(this);
			break;
		case R.id.cleal_cache:
			Tool.clearCacheData(this);
			break;
		case R.id.about:
			Tool.showAbout(this);
			break;
		case R.id.exit:
			Tool.exit(this);
			break;
		default:
			// Items not handled here go to Activity's default handling, and its result is
			// returned.
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}
}
