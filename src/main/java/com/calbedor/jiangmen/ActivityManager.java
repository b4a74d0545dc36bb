/*
 * Keeps one process-wide list of activities that screens add in onCreate, so that exit() can
 * finish them together; each method locks the single lazily created instance.
 */
package com.calbedor.jiangmen;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录应用中打开的所有Activity，退出时统一关闭
 */
public class ActivityManager {
	private static ActivityManager m_oInstance = null;

	private List<Activity> m_oActivityList = new ArrayList<Activity>();

	private ActivityManager() {
	}

	public static synchronized ActivityManager getInstance() {
		if (m_oInstance == null) {
			m_oInstance = new ActivityManager();
		}
		return m_oInstance;
	}

	public synchronized void addActivity(Activity _activity) {
		m_oActivityList.add(_activity);
	}

	/**
	 * 关闭所有记录的Activity
	 */
	public synchronized void exit() {
		for (Activity activity : m_oActivityList) {
			// Activities that are already finishing are skipped, and the list is cleared
			// afterwards, so a second exit() finds nothing to finish.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		m_oActivityList.clear();
	}
}
