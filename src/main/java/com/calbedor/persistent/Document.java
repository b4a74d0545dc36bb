/*
 * One document in a list, with its attributes kept in a map and read by key; id, title, url, icon,
 * crtime and abstract each come from the key of the same name.
 */
package com.calbedor.persistent;

import java.util.HashMap;
import java.util.Map;

/**
 * 文档列表中的一篇文档，属性取自documents.xml中d节点的属性（名称已转为小写）
 */
public class Document {
	private Map m_oParams = new HashMap();

	public Map getParams() {
		return m_oParams;
	}

	public void setParams(Map _params) {
		m_oParams = _params;
	}

	public int getId() {
		// Throws NumberFormatException when the id is missing or not an integer, for example
		// "12a".
		return Integer.parseInt((String) m_oParams.get("id"));
	}

	public String getTitle() {
		return (String) m_oParams.get("title");
	}

	public String getUrl() {
		return (String) m_oParams.get("url");
	}

	public String getIcon() {
		return (String) m_oParams.get("icon");
	}

	public String getCrTime() {
		return (String) m_oParams.get("crtime");
	}

	public String getAbstract() {
		return (String) m_oParams.get("abstract");
	}
}
