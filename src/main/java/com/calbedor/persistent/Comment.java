/*
 * Holds a comment's attributes in a map and reads user, time and content by key, giving null when
 * one is missing.
 */
package com.calbedor.persistent;

import java.util.HashMap;
import java.util.Map;

/**
 * 评论，属性取自评论xml中c节点的属性（名称已转为小写）
 */
public class Comment {
	private Map m_oParams = new HashMap();

	public Map getParams() {
		// Returns the live map, so changes made through it show up in the getters.
		return m_oParams;
	}

	public void setParams(Map _params) {
		m_oParams = _params;
	}

	public String getUser() {
		return (String) m_oParams.get("user");
	}

	public String getTime() {
		return (String) m_oParams.get("time");
	}

	public String getContent() {
		return (String) m_oParams.get("content");
	}
}
