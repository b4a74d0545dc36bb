/*
 * A channel whose attributes are read from a map by key, plus a parent id and a child list set
 * separately, so that channels can be linked into a tree.
 */
package com.calbedor.persistent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 频道，属性取自channels.xml中c节点的属性（名称已转为小写）
 */
public class Channel {
	private Map m_oParams = new HashMap();
	//父频道id，第一级频道为0
	private int m_nParentId = 0;
	//子频道列表，元素为Channel
	private List m_oChildren = null;

	public void setParams(Map _params) {
		m_oParams = _params;
	}

	public int getId() {
		// The id must be present and numeric: a missing id gives parseInt(null), which throws
		// NumberFormatException, as does "12a".
		return Integer.parseInt((String) m_oParams.get("id"));
	}

	public String getName() {
		return (String) m_oParams.get("name");
	}

	public String getType() {
		return (String) m_oParams.get("type");
	}

	public String getIcon() {
		return (String) m_oParams.get("icon");
	}

	//频道在服务器上的目录地址
	public String getServerURL() {
		return (String) m_oParams.get("url");
	}

	public int getParentId() {
		return m_nParentId;
	}

	public void setParentId(int _parentId) {
		m_nParentId = _parentId;
	}

	public List getChildren() {
		// Null until setChildren is called, which is distinct from an empty child list.
		return m_oChildren;
	}

	public void setChildren(List _children) {
		m_oChildren = _children;
	}
}
