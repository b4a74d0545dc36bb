/*
 * Holds a document's detail properties in a map and its attachments as a list of Appendix; the
 * title comes from "doctitle" and the PC address from "pcurl".
 */
package com.calbedor.persistent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文档详细内容，属性取自文档xml中property下的节点（名称已转为小写），附件取自as节点
 */
public class DetailDocument {
	private Map m_oParams = new HashMap();
	//附件列表，元素为Appendix
	private List m_oAppendix = new ArrayList();

	public Map getParams() {
		return m_oParams;
	}

	public void setParams(Map _params) {
		m_oParams = _params;
	}

	public List getAppendix() {
		return m_oAppendix;
	}

	public void setAppendix(List _appendix) {
		// Can be set to null, which is why readers such as ImageGalleryActivity check
		// getAppendix() before looping over it.
		m_oAppendix = _appendix;
	}

	public String getTitle() {
		return (String) m_oParams.get("doctitle");
	}

	public String getPCUrl() {
		return (String) m_oParams.get("pcurl");
	}
}
