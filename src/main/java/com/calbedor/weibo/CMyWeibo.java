/*
 * Abstraction for fetching one page of timeline statuses.
 */
package com.calbedor.weibo;

import java.util.List;

public interface CMyWeibo {
	public List<CMyStatus> getUserTimeline(int page);
}
