/*
 * Wraps a map of attribute values and reads url, desc and type by key; a missing key gives null.
 */
package com.calbedor.persistent;

import java.util.HashMap;
import java.util.Map;

/**
 * 文档附件，属性取自文档xml中as下a节点的属性（名称已转为小写）
 */
public class Appendix {
	private Map m_oParams = new HashMap();

	public void setParams(Map _params) {
		m_oParams = _params;
	}

	public String getURL() {
		return (String) m_oParams.get("url");
	}

	public String getDesc() {
		return (String) m_oParams.get("desc");
	}

	public String getType() {
		return (String) m_oParams.get("type");
	}
}
