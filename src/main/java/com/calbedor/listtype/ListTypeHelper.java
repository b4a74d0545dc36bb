/*
 * Maps list type numbers to the handler class and activity class that show them, reading the
 * mapping from an XML asset. The static map m_oListType is filled on first use by loadListTypeInfo
 * and shared by getListItemHandler and getActivityClass. Each of those methods loads the map while
 * it is still empty, so a config with no entries is parsed again on every call. Missing or blank
 * entries fall back to NormalList and SingleListActivity.
 */
package com.calbedor.listtype;

import android.content.Context;
import android.content.res.AssetManager;

import com.calbedor.util.FilePathHelper;
import com.calbedor.util.StringHelper;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ListTypeHelper {
	public static final String TYPE_CLASS_NAME = "class";
	public static final String TYPE_NUMBER_NAME = "number";
	public static final String TYPE_ACTIVITY_NAME = "activity";

	/**
	 * Keyed by the number attribute; each value is a map with "activity" and "class" entries,
	 * either of which may be empty.
	 */
	public static Map m_oListType = new HashMap();
	
	public static void loadListTypeInfo(Context _context) throws Exception {
		InputStream is = null;
		try {
			AssetManager assetManager = _context.getResources().getAssets();
			is = assetManager.open(FilePathHelper.LIST_TYPE_CONFIG);
			
			DocumentBuilderFactory builderFac = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = builderFac.newDocumentBuilder();
			org.w3c.dom.Document doc = docBuilder.parse(is);
			
			Element rootEl = doc.getDocumentElement();
			NodeList typeNodes = rootEl.getChildNodes();
			Node node = null;
			for (int i = 0; i < typeNodes.getLength(); ++i) {
				node = typeNodes.item(i); 
				// Whitespace between elements arrives as text nodes and is skipped; every other
				// child is read as a type entry.
				if ((node != null) && (node.getNodeType() != Node.TEXT_NODE)) {
					analyzeTypeNode(node);
				}
			}
		} 
		catch(Exception ex) {
			throw new Exception("", ex);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch(Exception ex) {
				}
			}
		}
	}
	
	public static BaseListTypeHandler getListItemHandler(Context _context, String _type) throws Exception {
		if ((m_oListType == null) || (m_oListType.size() == 0)) {
			loadListTypeInfo(_context);
		}
		
		try {
			BaseListTypeHandler listTypeHandler = null;
			Map typeInfoMap = (Map)m_oListType.get(_type);
			// An unknown type gets a NormalList. A class name is loaded by reflection, so it must
			// name a BaseListTypeHandler subclass with a public no-argument constructor; otherwise
			// the cast or newInstance fails and the error is rethrown wrapped.
			if ((typeInfoMap == null) || (typeInfoMap.size() == 0)) {
				listTypeHandler = new NormalList();
				listTypeHandler.setContext(_context);
			} else {
				String sClassName = (String)typeInfoMap.get(TYPE_CLASS_NAME);
				if (StringHelper.isEmpty(sClassName)) {
					listTypeHandler = new NormalList();
				}
				// listTypeHandler is non-null here only when the fallback above ran. Every path
				// ends with setContext so the handler can load data and images.
				if (listTypeHandler != null) {
					listTypeHandler.setContext(_context);
				} else {
					Class<?> handlerClass = Class.forName(sClassName);
					listTypeHandler = (BaseListTypeHandler)handlerClass.newInstance();
					listTypeHandler.setContext(_context);
				}
			} //if ((typeInfoMap == null) || (typeInfoMap.size() == 0)) 
			
			return listTypeHandler;
		} catch(Exception ex) {
			throw new Exception("", ex);
		}

	} //public static BaseListTypeHandler getListItemHandler(Context _context, String _type) throws Exception
	
	
	public static Class getActivityClass(Context _context, String _type) throws Exception {
		if ((m_oListType == null) || (m_oListType.size() == 0)) {
			loadListTypeInfo(_context);
		}
		
		try {
			Class activityClass = null;
			Map typeInfoMap = (Map)m_oListType.get(_type);
			if ((typeInfoMap == null) || (typeInfoMap.size() == 0)) {
				activityClass = Class.forName("com.calbedor.jiangmen.SingleListActivity");
			} else {
				String sActivityClassName = (String)typeInfoMap.get(TYPE_ACTIVITY_NAME);
				if (StringHelper.isEmpty(sActivityClassName)) {
					activityClass = Class.forName("com.calbedor.jiangmen.SingleListActivity");
				} else {
					activityClass = Class.forName(sActivityClassName);
				}
			} //if ((typeInfoMap == null) || (typeInfoMap.size() == 0)) 
			
			return activityClass;
		} catch(Exception ex) {
			throw new Exception("", ex);
		}

	} //public static Class getActivityClass(Context _context, String _type) throws Exception 
	
	
	private static void analyzeTypeNode(Node _typeNode) {
		NamedNodeMap attriNodes = _typeNode.getAttributes();
		String sNumber = "";
		String sClassName = "";
		String sActivityValue = "";
		
		// Attribute names match ignoring case, so NUMBER and number both count; attributes with
		// other names are ignored.
		for (int j = 0; j < attriNodes.getLength(); ++j) {
			Node attriNode = attriNodes.item(j);
			if (attriNode != null) {
				String sNodeName = attriNode.getNodeName();
				String sNodeValue = attriNode.getNodeValue();
				if (TYPE_NUMBER_NAME.equalsIgnoreCase(sNodeName)) {
					sNumber = sNodeValue;
				}
				
				if (TYPE_CLASS_NAME.equalsIgnoreCase(sNodeName)) {
					sClassName = sNodeValue;
				}
				
				if (TYPE_ACTIVITY_NAME.equalsIgnoreCase(sNodeName)) {
					sActivityValue = sNodeValue;
				}
			} //if (attriNode != null)
		}
		
		// A node without a number attribute is stored under the empty key, and a later node with
		// the same number replaces the earlier one.
		Map listTypeAttribute = new HashMap();
		listTypeAttribute.put(TYPE_ACTIVITY_NAME, sActivityValue);
		listTypeAttribute.put(TYPE_CLASS_NAME, sClassName);
		m_oListType.put(sNumber, listTypeAttribute);
	} //private static void analyzeTypeNode(Node _typeNode)

} //public class ListTypeHelper
