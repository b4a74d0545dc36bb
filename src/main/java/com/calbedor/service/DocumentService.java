/*
 * Fetches, caches and parses the document lists and single-document detail XML for a channel. It
 * reads from a server when the app is online and falls back to local files otherwise.
 * queryDocuments picks one of three sources: the in-memory cache, the local file, or a download.
 * It then turns the root's children into Document objects through transDocument and stores the
 * list in m_oDocumentsInfoMap by channel and page; getPreDoc and getNextDoc walk those cached
 * pages. getDetailDocument follows a similar download-then-parse path and fills a DetailDocument
 * from the "property" and "as" elements. clearCacheData removes files under the root file path,
 * either all of them or only those older than seven days.
 */
package com.calbedor.service;

import android.content.Context;

import com.calbedor.jiangmen.manage.SysSettingHelper;
import com.calbedor.jiangmen.manage.UpdateTimeManage;
import com.calbedor.persistent.Appendix;
import com.calbedor.persistent.DetailDocument;
import com.calbedor.persistent.Document;
import com.calbedor.util.AppConstants;
import com.calbedor.util.FileHelper;
import com.calbedor.util.FilePathHelper;
import com.calbedor.util.HttpClient;
import com.calbedor.util.StringHelper;
import com.calbedor.util.Tool;
import com.calbedor.util.XMLHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DocumentService {
	/**
	 * Server-side file name prefix: page 0 is "documents.xml" and page 2 is "documents_2.xml".
	 */
	public static final String SERVER_DOCUMENTS_FILE_PRE = "documents";
	
	/**
	 * Local prefix, placed after the channel id: channel 12 page 0 is "12.documents.xml" and page
	 * 3 is "12.documents_3.xml".
	 */
	public static final String local_DOCUMENTS_FILE_PRE = ".documents";
	//key为栏目id，value为Map<pageIndex,List>
	private Map m_oDocumentsInfoMap = new HashMap();
	private Context m_oContext = null;
	//如果存在时间超过5分钟，则详细数据要重新检查更新。
	private final int OUTTADE_TIME = 5*60*1000;
	/**
	 * Seven days in milliseconds, 7*24*60*60*1000 = 604800000, which still fits in an int; only
	 * deletaCacheData uses it, in last-week mode.
	 */
	private final int CLEARCACHE_TIME = 7*24*60*60*1000;
	
	public DocumentService(Context _context){
		m_oContext = _context;
	}
	/**
	 * 获取文档
	 * @param _chnlId
	 * @param _pageIndex
	 * @param _dataRequestMode请求方式1：较快的方式，先从缓存中获取，如果没获取到再从文件中获取；  2:较慢的方式，先从服务器上抓取文件，如果失败再从文件中获取
	 * @return
	 * @throws Exception
	 */
	public List queryDocuments(int _chnlId,int _pageIndex,int _dataRequestMode) throws Exception{
		//0.从缓存中读数据
		if(_dataRequestMode == 1){//较快的方式
			// Mode 1 returns a list only if this channel and page were parsed earlier in this
			// instance; null falls through to the file path.
			List docList = getDocsFromCache(_chnlId,_pageIndex);
			if(docList != null){
				return docList;
			}
		}
		//1.获取xml文件
		String sLocalFileName = _chnlId + local_DOCUMENTS_FILE_PRE+ (_pageIndex>0?("_"+_pageIndex):"") + ".xml";
		ChannelService channelService = new ChannelService(m_oContext);
		String sChannelPath = channelService.getLocalChannelPath(_chnlId);
		String sDocumentPath = sChannelPath + File.separator + sLocalFileName;;
		// Stays false when offline or without network, so only the existing local file is read.
		boolean bLoadFromServer = false;
		String sServerUpdateTime = "";
		if(!SysSettingHelper.isOffline(m_oContext) && Tool.checkNetWork(m_oContext)){
			// The time comparison runs only in mode 2 for page 0; lmt.txt in the channel directory
			// holds the server time saved by the last successful page-0 download.
			if(_dataRequestMode == 2 && _pageIndex==0){//较慢的方式
				//比对时间
				//local:获取上次下载文档列表的时间；server:获取服务器上对应栏目文档列表上次发布时间
				String sLocalUpdateTime = UpdateTimeManage.getLocalUpdateTime(sChannelPath+ File.separator + "lmt.txt");
				sServerUpdateTime = UpdateTimeManage.getChannelServerUpdateTime(m_oContext,_chnlId);
				bLoadFromServer = UpdateTimeManage.isNeedUpdate(sLocalUpdateTime,sServerUpdateTime);
			}
			// When online, a missing local file forces a download even if no newer server time was
			// found.
			if(!bLoadFromServer){//判断文件是否存在
				if(!FileHelper.fileExists(sDocumentPath)){//如果文件不存在，从服务器端下载
					bLoadFromServer = true;
				}
			}
		}
		if(bLoadFromServer){//如果文档需要更新，或者本地文件不存在，则尝试从服务器端获取文档列表
			String sServerFileName = SERVER_DOCUMENTS_FILE_PRE + (_pageIndex>0?("_"+_pageIndex):"") + ".xml";
			// setStrEndWith makes sure the server channel path ends with a separator before the
			// file name is appended.
			String sServerDocFilePath = StringHelper.setStrEndWith(channelService.getServerChannelPath(_chnlId), File.separator)+ sServerFileName;
			try {
				// A false result or an exception leaves the timestamp untouched and the existing
				// local file, if any, is used.
				boolean bResult = HttpClient.post(sServerDocFilePath, sDocumentPath);
				if(bResult){
					// In mode 1, or for pages above 0, the server time has not been fetched yet,
					// so it is fetched here before being stored.
					if(StringHelper.isEmpty(sServerUpdateTime)){
						sServerUpdateTime = UpdateTimeManage.getChannelServerUpdateTime(m_oContext,_chnlId);
					}
					// Only a fresh page 0 records the time and deletes pages 1 and up, both on
					// disk and in the cache, so later pages are downloaded again to match the new
					// first page.
					if(_pageIndex==0){
						FileHelper.writeFile(sChannelPath+ File.separator + "lmt.txt",sServerUpdateTime,"utf-8");
						//清空其余分页的文档文件
						clearDocumentDatas(sChannelPath,_chnlId);
					}
				}
			} catch (Exception e) {
				//下载文件失败时继续使用本地文件
			}
		}
		//判断重新下载文件是否存在。不存在的话抛出异常
		if(!FileHelper.fileExists(sDocumentPath)){
			// Reached when the file neither existed locally nor was downloaded, so callers get an
			// exception instead of a list.
			throw new Exception("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\u0723\ufffd");
		}
		// Map of page index to parsed list for this channel, created on first use so the result
		// can be cached below.
		Map currChannelMap = (Map)m_oDocumentsInfoMap.get(_chnlId);
		if(currChannelMap == null){
			currChannelMap = new HashMap();
			m_oDocumentsInfoMap.put(_chnlId, currChannelMap);
		}
		List docList = new ArrayList();
		DocumentBuilderFactory factory = DocumentBuilderFactory
				.newInstance();
		// External general and parameter entity resolution is switched off before the parser is
		// built.
		disableExternalEntities(factory);
		DocumentBuilder builder = factory.newDocumentBuilder();
		org.w3c.dom.Document doc = builder.parse(new File(sDocumentPath));
		Element root = doc.getDocumentElement();
		NodeList docNodes = root.getChildNodes();
		for (int i = 0; i < docNodes.getLength(); i++) {
			Node docNode = docNodes.item(i);
			// Only nodes accepted by XMLHelper.validate become Documents.
			if(XMLHelper.validate(docNode)){
				docList.add(transDocument(docNode));
			}
		}
		// Storing the list lets later mode-1 calls for this page skip the file; each reload
		// overwrites the entry.
		currChannelMap.put(_pageIndex, docList);
		return docList;
	}
	//关闭外部实体解析；解析器不支持时忽略
	private static void disableExternalEntities(DocumentBuilderFactory _factory){
		// Each feature is tried separately, so a parser lacking one still gets the other; failures
		// are ignored.
		try {
			_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (Exception e) {
		}
		try {
			_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}
	}
	/**
	 * Deletes page files starting at index 1 and stops at the first missing index, so with _1, _2
	 * and _4 present only _1 and _2 go; the same pages leave the cache, and page 0 is kept.
	 */
	private void clearDocumentDatas(String _channelPath,int _chnlId) {
		int nPageIndex =1;
		String sFilePath = _channelPath + File.separator+_chnlId+DocumentService.local_DOCUMENTS_FILE_PRE +"_"+ nPageIndex+".xml";
		HashMap currChannelDocMap = (HashMap)m_oDocumentsInfoMap.get(_chnlId);
		while(FileHelper.fileExists(sFilePath)){
			//如果存在就删除，不存在就结束
			FileHelper.deleteFile(sFilePath);
			if(currChannelDocMap !=null){
				currChannelDocMap.remove(nPageIndex);
			}
			nPageIndex ++;
			sFilePath = _channelPath + File.separator+_chnlId+DocumentService.local_DOCUMENTS_FILE_PRE +"_"+ nPageIndex+".xml";
		}
	}
	/**
	 * 获取文档详细内容
	 * @param _channelId
	 * @param _docId
	 * @param _docUrl
	 * @param _bRefresh 是否强制重新下载
	 * @return DetailDocument类型，文件不存在时为null
	 * @throws Exception
	 */
	public DetailDocument getDetailDocument(int _channelId,int _docId, String _docUrl,boolean _bRefresh) throws Exception{
		ChannelService channelService = new ChannelService(m_oContext);
		String sChannelPath = channelService.getLocalChannelPath(_channelId);
		String sDocumentPath = sChannelPath + File.separator + _docId + ".xml";
		// When offline, the existing file is parsed as is, or null is returned.
		if(!SysSettingHelper.isOffline(m_oContext) && Tool.checkNetWork(m_oContext)){
			// Each document has its own timestamp file, e.g. document 42 uses "42_lmt.txt" beside
			// "42.xml".
			String sLocalTimePath = sChannelPath + File.separator + _docId +"_"+ "lmt.txt";
			String sServerUpdateTime = "";
			boolean bRefresh = false;
			if(!FileHelper.fileExists(sDocumentPath)){//如果文件不存在，从服务器端下载
				bRefresh = true;
			}else{
				//判断本地文件是否超过5分钟未更新
				File currFile = new File(sDocumentPath);
				long lastTime = currFile.lastModified();
				long currTime = System.currentTimeMillis();
				// A file modified more than 300000 ms (5 minutes) ago is checked against the
				// server; a newer file is reused with no network request unless _bRefresh is set.
				if(currTime-lastTime>OUTTADE_TIME){//5分钟就重新检查一次数据
					bRefresh = true;
				}
				if(bRefresh){
					//比对时间
					String sLocalUpdateTime = UpdateTimeManage.getLocalUpdateTime(sLocalTimePath);
					sServerUpdateTime = UpdateTimeManage.getDocumentServerUploadTime(_docUrl);
					// The server time can turn bRefresh back to false when the local copy is
					// current.
					bRefresh = UpdateTimeManage.isNeedUpdate(sLocalUpdateTime,sServerUpdateTime);
				}
			}
			// Forces a download regardless of the checks above; in this case, or when the file was
			// missing, sServerUpdateTime is still empty when it is written.
			if(_bRefresh){
				bRefresh = true;
			}
			if(bRefresh){
				try {
					boolean bResult = HttpClient.post(_docUrl, sDocumentPath);
					if(bResult){
						//时间写入本地
						FileHelper.writeFile(sLocalTimePath, sServerUpdateTime, "utf-8");
					}
				} catch (Exception e) {
					//下载文档失败时继续使用本地文件
				}
			}
		}
		
		//文件不存在则返回null
		if(!FileHelper.fileExists(sDocumentPath)){
			// Unlike queryDocuments, a missing file yields null rather than an exception.
			return null;
		}
		DetailDocument document = new DetailDocument();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(factory);
		DocumentBuilder builder = factory.newDocumentBuilder();
		org.w3c.dom.Document doc = builder.parse(new File(sDocumentPath));
		Element root = doc.getDocumentElement();
		makeDocBasicInfo(document,root);
		makeDocAppendix(document,root);
		return document;
	}
	private void makeDocBasicInfo(DetailDocument _doc,Element _rootEl){
		// Takes the first "property" element anywhere under the root; each valid child becomes a
		// params entry keyed by its lower-cased tag name, holding its text value.
		Node propertyNode = _rootEl.getElementsByTagName("property").item(0);
		NodeList docInfoNodes = propertyNode.getChildNodes();
		Map docParamsInfo = new HashMap();
		for (int i = 0; i < docInfoNodes.getLength(); i++) {
			Node docInfoNode = docInfoNodes.item(i);
			if(XMLHelper.validate(docInfoNode)){
				String sNodeName = docInfoNode.getNodeName();
				String sNodeValue = XMLHelper.getElementValue((Element)docInfoNode);
				docParamsInfo.put(sNodeName.toLowerCase(), sNodeValue);
			}
		}
		_doc.setParams(docParamsInfo);
	}
	private void makeDocAppendix(DetailDocument _doc,Element _rootEl){
		// Without an "as" element no appendix list is set; otherwise each valid child of the first
		// one becomes an Appendix whose params are its attributes with lower-cased names.
		NodeList appendixParentNode = _rootEl.getElementsByTagName("as");
		if(appendixParentNode==null || appendixParentNode.getLength()==0){
			return;
		}
		Node appendixNodesParent = appendixParentNode.item(0);
		NodeList appendixNodes = appendixNodesParent.getChildNodes();
		List appendixList = new ArrayList();
		for (int i = 0; i < appendixNodes.getLength(); i++) {
			Node appendixNode = appendixNodes.item(i);
			if(XMLHelper.validate(appendixNode)){
				NamedNodeMap apdInfoNodes = appendixNode.getAttributes();
				Appendix appendix = new Appendix();
				Map appendixParam = new HashMap();
				for (int j = 0; j < apdInfoNodes.getLength(); j++) {
					Node node = apdInfoNodes.item(j);
					if(XMLHelper.validate(node)){
						String sNodeName = node.getNodeName();
						String sNodeValue = node.getNodeValue();
						appendixParam.put(sNodeName.toLowerCase(), sNodeValue);
					}
				}
				appendix.setParams(appendixParam);
				appendixList.add(appendix);
			}
		}
		_doc.setAppendix(appendixList);
	}
	private Document transDocument(Node _docNode){
		// Attribute names are lower-cased, so "ID" and "id" map to one key and the later attribute
		// wins.
		NamedNodeMap attributeNodes = _docNode.getAttributes();
		Map oParamMap = new HashMap();
		for (int j = 0; j < attributeNodes.getLength(); j++) {
			Node attrNode = attributeNodes.item(j);
			String sNodeName = attrNode.getNodeName();
			String sNodeValue = attrNode.getNodeValue();
			oParamMap.put(sNodeName.toLowerCase(), sNodeValue);
		}
		Document document = new Document();
		document.setParams(oParamMap);
		return document;
	}
	
	/**
	 * Returns null both when the channel was never loaded and when the page is absent, so mode 1
	 * falls through in both cases.
	 */
	private List getDocsFromCache(int _channelId,int _pageIndex){
		/**
		 * key为栏目id，value为Map<pageIndex,List>
		 */
		if(!m_oDocumentsInfoMap.containsKey(_channelId)){
			return null;
		}
		Map currChannelData = (Map)m_oDocumentsInfoMap.get(_channelId);
		return (List)currChannelData.get(_pageIndex);
	}
	
	/**
	 * 获取类型图标路径。
	 * 忽略文档更新时间的比对，本地不存在时才下载
	 * @param doc
	 * @param _channelId
	 * @return
	 * @throws Exception 
	 */
	public String getDocIconPath(Document doc,int _channelId) throws Exception{
		String sIcon = doc.getIcon();
		if(StringHelper.isEmpty(sIcon)){
			return "";
		}
		// The local icon name comes from FileHelper.extractFileName applied to the icon value.
		String sFileName = FileHelper.extractFileName(sIcon);
		ChannelService channelService = new ChannelService(m_oContext);
		String sChannelPath = channelService.getLocalChannelPath(_channelId);
		String sLocalIconPath = sChannelPath + File.separator + sFileName;
		// Downloads only when the icon is missing and the app is online; no time comparison is
		// made, so a stored icon is never refreshed here.
		if(!FileHelper.fileExists(sLocalIconPath)&& !SysSettingHelper.isOffline(m_oContext) && Tool.checkNetWork(m_oContext)){
			try {
				HttpClient.post(sIcon, sLocalIconPath);
			} catch (Exception e) {
				//下载文档类型图标失败，不影响显示
			}
		}
		// The returned path may name a file that does not exist if the download failed.
		return sLocalIconPath;
	}
	
	public Document getPreDoc(int _docId,int _channelId) throws Exception{
		//此处直接用列表页中的数据
		int pageIndex = 0;
		boolean bFindTargetDoc = false;
		// Scans pages from 0 with mode-1 queries. A target at index i>0 gives entry i-1 on the
		// same page, a target at index 0 of page p>0 gives the last entry of page p-1, and a
		// target at index 0 of page 0 gives null.
		Document oPreDoc = null;
		while(true){
			List docList = queryDocuments(_channelId,pageIndex,1);
			for (int i = 0; i < docList.size(); i++) {
				Document doc = (Document)docList.get(i);
				int nDocId = doc.getId();
				if(_docId==nDocId){
					if(i!=0){//当前页找到了目标文档，且前面有数据，退出循环
						oPreDoc = (Document)docList.get(i-1);
						bFindTargetDoc = true;
						break;
					}else if(pageIndex==0){//第一页的第一条信息。没有上一条数据
						return null;
					}else{//不是第一页的第一条信息，所以就读出上一页，再读上一页最后一条信息就可以了
						// Page p-1 was read on an earlier pass, so this mode-1 call is normally
						// answered from the cache.
						List prePageList = queryDocuments(_channelId, (pageIndex-1), 1);
						if(prePageList.size()>0){
							oPreDoc = (Document)prePageList.get(prePageList.size()-1);
							bFindTargetDoc = true;
						}
					}
				}
			}
			// If the target is not found, the next page is read; the loop leaves only through a
			// found target, a null return, or an exception from queryDocuments.
			if(!bFindTargetDoc){//没有找到继续往后找一页
				pageIndex ++;
			}else{
				break;
			}
		}
		return oPreDoc;
	}
	
	/**
	 * 获取下一篇文档
	 * @param _docId
	 * @param _channelId
	 * @return
	 * @throws Exception 
	 */
	public Document getNextDoc(int _docId,int _channelId) throws Exception{
		//此处直接用列表页中的数据
		int pageIndex = 0;
		boolean bFindTargetDoc = false;
		// Set when the target was the last entry of its page, so the next pass returns the first
		// entry of the following page.
		boolean bFinaCurrDoc = false;
		Document oNextDoc = null;
		while(true){
			List docList = queryDocuments(_channelId,pageIndex,1);
			// An empty page ends the search and null is returned.
			if(docList.size()==0){//没有更多数据
				break;
			}
			if(bFinaCurrDoc){
				oNextDoc = (Document)docList.get(0);
				return oNextDoc;
			}
			for (int i = 0; i < docList.size(); i++) {
				Document doc = (Document)docList.get(i);
				int nDocId = doc.getId();
				if(_docId==nDocId){
					bFinaCurrDoc = true;
					// e.g. on a page of 10 with the target at index 9, the else branch breaks out
					// so that the next page is read.
					if(i<docList.size()-1){//当前页找到了目标文档，且后面有数据，退出循环
						oNextDoc = (Document)docList.get(i+1);
						bFindTargetDoc = true;
					}else{//必定为最后一条信息，所以继续遍历下一页，取第一条数据就可以了
						break;
					}
				}
			}
			if(bFindTargetDoc){
				break;
			}
			pageIndex ++;
		}
		return oNextDoc;
	}
	
	/**
	 * _nMode equal to AppConstants.CLEAR_CACHE_LAST_WEEK_MODE deletes only files older than seven
	 * days; any other value deletes everything under the root path.
	 */
	public void clearCacheData(int _nMode){
		String sFilePath = FilePathHelper.getRootFilePath();
		File fileDir = new File(sFilePath);
		deletaCacheData(fileDir,_nMode);
	}
	
	private void deletaCacheData(File _parentFile,int _nMode){
		//如果_mode为1，则清理超过七天的文档。否则清理全部文档！
		File[] files = _parentFile.listFiles();
		if(files!=null){
			for(int i=0;i<files.length;i++){
				File file = files[i];
				if(file.isDirectory()){
					// In last-week mode, directories are kept and only searched recursively.
					if(_nMode!=AppConstants.CLEAR_CACHE_LAST_WEEK_MODE){//如果mode！=1说明是清除全部数据，所以目录也要删除。
						//如果mode=1则说明只清理超过七天的数据，就不需要把目录也删除了。
						FileHelper.deleteDir(file);
					}
					deletaCacheData(file, _nMode);
				}else{
					if(_nMode==AppConstants.CLEAR_CACHE_LAST_WEEK_MODE){
						long lastTime = file.lastModified();
						long currTime = System.currentTimeMillis();
						// e.g. a file modified eight days ago (691200000 ms) exceeds 604800000 and
						// is deleted, while one modified six days ago is kept.
						if(currTime-lastTime>CLEARCACHE_TIME){//只有最近修改超过七天的才删除！
							file.delete();
						}
					}else{
						file.delete();
					}
				}
			}
		}
	}
	
	/**
	 * Parses a search-result file laid out like a document list page; nothing is downloaded and
	 * the result is not cached.
	 */
	public List transSearchDocuments(String _sSearchResultFilePath) throws Exception{
		List docList = new ArrayList();
		DocumentBuilderFactory factory = DocumentBuilderFactory
				.newInstance();
		disableExternalEntities(factory);
		DocumentBuilder builder = factory.newDocumentBuilder();
		org.w3c.dom.Document doc = builder.parse(new File(_sSearchResultFilePath));
		Element root = doc.getDocumentElement();
		NodeList docNodes = root.getChildNodes();
		for (int i = 0; i < docNodes.getLength(); i++) {
			Node docNode = docNodes.item(i);
			if(XMLHelper.validate(docNode)){
				docList.add(transDocument(docNode));
			}
		}
		return docList;
	}
}
