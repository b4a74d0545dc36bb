/*
 * Keeps server configuration values in a static map keyed by upper-cased XML tag names. The first
 * lookup on an empty map calls loadConfigInfo. When the device is online and offline mode is off,
 * that method first downloads cs.xml from the configured address over the local copy. It then
 * parses whatever local copy exists and stores each child element's text.
 */
package com.calbedor.jiangmen.manage;

import android.content.Context;

import com.calbedor.util.FileHelper;
import com.calbedor.util.FilePathHelper;
import com.calbedor.util.HttpClient;
import com.calbedor.util.StringHelper;
import com.calbedor.util.Tool;
import com.calbedor.util.XMLHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* @ClassName: ServerConfigInfoHelper 
* @Description: 服务器端配置信息助手类 
*
 */
public class ServerConfigInfoHelper {
	/**
	 * Used both as the file name on the server and as the local copy's name.
	 */
	public static String CONFIG_FILENAME = "cs.xml";
	/**
	 * Filled only by loadConfigInfo, which adds entries without clearing the map.
	 */
	public static Map m_oConfigInfo = new HashMap();
	
	//配置名
	public static final String SEARCH_URL_CONFIG_NAME = "searchurl";
	
	/**
     * Title: getConfigInfo 
     * Description: 获取配置关键字
     * param _context 上下文
     * param _configName 关键字
     * return String 
     * throws
     */
	public static String getConfigInfo(Context _context,String _configName) throws Exception{
		// If a load leaves the map empty, for example because no local file exists, every later
		// call tries the download and parse again.
		if(0 == m_oConfigInfo.size()){
			loadConfigInfo(_context);
		}
		// Lookups ignore case: "searchurl" becomes "SEARCHURL". A name that was never loaded
		// returns null.
		return (String)m_oConfigInfo.get(_configName.toUpperCase());
	}
	
	/**
     * Title: loadConfigInfo 
     * Description: 加载服务器配置信息
     * param _context 上下文
     * throws Exception
     * return void    返回类型 
     * throws
     */
	public static void loadConfigInfo(Context _context) throws Exception{
		String sLocalConfigPath = FilePathHelper.getRootFilePath() + File.separator + CONFIG_FILENAME;
		//获取离线状态
        boolean bOffline = SysSettingHelper.isOffline(_context);
		//在联网状态下加载服务器上最新的配置文件
		if(!bOffline && Tool.checkNetWork(_context)){
			String sWCMAdd = SysSettingHelper.getWCMAddress(_context);
            String sServerConfigPath = StringHelper.setStrEndWith(sWCMAdd,"/") + CONFIG_FILENAME;
            try{
            	// Download errors are swallowed, so an earlier local copy is still parsed.
            	HttpClient.post(sServerConfigPath,sLocalConfigPath);
            }catch(Exception e){}
		}
		//加载本地配置文件
		if(FileHelper.fileExists(sLocalConfigPath)){
			DocumentBuilderFactory factory                  = DocumentBuilderFactory.newInstance();
	        DocumentBuilder        db                       = factory.newDocumentBuilder();
	        Document               doc                      = db.parse(new File(sLocalConfigPath));
	        Element                root                     = doc.getDocumentElement();
	        NodeList               configNodes              = root.getChildNodes();
	        for(int i=0;i<configNodes.getLength();i++){
	        	Node node = configNodes.item(i);
	        	if(null != node && node.getNodeType() != Node.TEXT_NODE){
	        		String sConfigName = node.getNodeName();
	        		String sConfigValue = XMLHelper.getElementValue((Element)node);
	        		// Elements with an empty name or empty text are skipped.
	        		if(StringHelper.isEmpty(sConfigName) || StringHelper.isEmpty(sConfigValue)){
	        			continue;
	        		}
	        		// A repeated tag replaces the earlier value.
	        		m_oConfigInfo.put(sConfigName.toUpperCase(), sConfigValue);
	        	}
	        }
		}
	}
}
