package com.calbedor.jiangmen.manage;

import android.content.Context;

import com.calbedor.persistent.MapInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* @ClassName: MapInfoHelper 
* @Description: 地图信息操作助手类 
*
 */
public class MapInfoHelper {
	/**
	 * The points of the file read last; each getMapInfo call fills a fresh list.
	 */
	public static List m_oMapInfo = new ArrayList();
	
	/**
     * @Title: getMapInfo 
     * @Description: 读取地图配置信息 
     * @param @param _context 上下文
     * @param @param _filePath 配置文件路径
     * @param @return
     * @param @throws Exception
     * @return List    返回类型 
     * @throws
     */
	public static List getMapInfo(Context _context,String _filePath) throws Exception{
		m_oMapInfo = new ArrayList();
		loadMapInfo(_context,_filePath);
		return m_oMapInfo;
	}
	
	/**
     * @Title: loadMapInfo 
     * @Description: 从配置文件中读取地图配置信息 
     * @param @param _context 上下文
     * @param @param _filePath 配置文件路径
     * @param @throws Exception
     * @return void    返回类型 
     * @throws
     */
	public static void loadMapInfo(Context _context,String _filePath) throws Exception{
		try{
			DocumentBuilderFactory factory                  = DocumentBuilderFactory.newInstance();
	
			DocumentBuilder        db                       = factory.newDocumentBuilder();
			Document               doc                      = db.parse(new File(_filePath));
			Element                root                     = doc.getDocumentElement();
			
			Node baiduMapNode = getBAIDUMapNode(root);
			if(null == baiduMapNode)
				return;
			NodeList mapNodes = baiduMapNode.getChildNodes();
			for(int i=0;i<mapNodes.getLength();i++){
				Node node = mapNodes.item(i);
				// Node type 3 is a text node; whitespace between elements is skipped so only
				// element children are read.
				if(null != node && node.getNodeType() != Node.TEXT_NODE){
					analyzeMapNode(node);
				}
			}
		}catch(Exception ex){
			// The cause is kept so the XML or IO error can still be traced.
			throw new Exception("\ufffd\ufffd\ufffd\u0635\ufffd\u037c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03e2\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3!",ex);
		}
	}
	
	/**
	 * Returns the first top-level element whose attribute "n" equals "baidu", ignoring case, or
	 * null if there is none.
	 */
	private static Node getBAIDUMapNode(Element root){
		NodeList mapNodes = root.getChildNodes();
		for(int i=0;i<mapNodes.getLength();i++){
			Node node = mapNodes.item(i);
			if(null != node && node.getNodeType() != Node.TEXT_NODE){
				NamedNodeMap typeNodes = node.getAttributes();
				for(int k=0;k<typeNodes.getLength();k++){
					Node typeAttrNode = typeNodes.item(k);
					if(null != typeAttrNode){
						String sNodeName = typeAttrNode.getNodeName();
						String sNodeValue = typeAttrNode.getNodeValue();
						if("n".equalsIgnoreCase(sNodeName) && "baidu".equalsIgnoreCase(sNodeValue)){
							return node;
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
     * @Title: analyzeMapNode 
     * @Description: 解析地图配置节点
     * @param @param _mapNode
     * @return void    返回类型 
     * @throws
     */
	private static void analyzeMapNode(Node _mapNode){
		// An attribute that is missing stays an empty string, so every element child still adds
		// one MapInfo entry.
		String sName = "";
		String sPosition = "";
		String sTitle = "";
		NamedNodeMap attriNodes = _mapNode.getAttributes();
		for(int j=0;j<attriNodes.getLength();j++){
			Node attriNode = attriNodes.item(j);
			if(null == attriNode) continue;
			String sNodeName = attriNode.getNodeName();
			String sNodeValue = attriNode.getNodeValue();
			//百度地图编号
			if("n".equalsIgnoreCase(sNodeName)){
				sName = sNodeValue;
			}
			//百度地图坐标
			if("p".equalsIgnoreCase(sNodeName)){
				sPosition = sNodeValue;
			}
			//百度地图标题
			if("t".equalsIgnoreCase(sNodeName)){
				sTitle = sNodeValue;
			}
		}
		MapInfo mapInfo = new MapInfo();
		mapInfo.setMapName(sName);
		mapInfo.setMapPosition(sPosition);
		mapInfo.setTitle(sTitle);
		m_oMapInfo.add(mapInfo);
	}
}
