/*
 * Two small DOM helpers: one tells element and attribute nodes apart from text, comments and other
 * node kinds, and the other reads an element's trimmed text without ever returning null.
 */
package com.calbedor.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * xml解析工具类
 */
public class XMLHelper {
	/**
	 * 是否为需要读取的节点：元素节点或属性节点（跳过空白文本、注释等）
	 */
	public static boolean validate(Node _node) {
		if (_node == null) {
			return false;
		}
		short nType = _node.getNodeType();
		return nType == Node.ELEMENT_NODE || nType == Node.ATTRIBUTE_NODE;
	}

	/**
	 * 获取元素的文本内容（包括CDATA），去除首尾空白
	 */
	public static String getElementValue(Element _element) {
		String sValue = _element.getTextContent();
		return sValue == null ? "" : sValue.trim();
	}
}
