/*
 * Downloads and parses an XML tree of channels, keeping the result in static fields that every
 * instance shares. loadChannelInfo compares the server's update time with a local timestamp to
 * decide whether to refresh channels.xml, default.css and default.js. It then parses the file
 * through the recursive analyzeChannel, which fills a list of top-level channels and an
 * id-to-channel map. The lookup methods call loadChannelInfo themselves while that static state is
 * still null. getChildren fetches and parses a channel's own channels.xml on first use and
 * attaches the result under that channel, and local directories mirror the parent chain built by
 * makeParentChannelPath.
 */
package com.calbedor.service;

import android.content.Context;

import com.calbedor.jiangmen.manage.SysSettingHelper;
import com.calbedor.jiangmen.manage.UpdateTimeManage;
import com.calbedor.persistent.Channel;
import com.calbedor.util.CMyLog;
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ChannelService {

    /**
     * The same name serves for the root list and for each channel's own sub-list, both on disk and
     * on the server.
     */
    public static final String CHANNEL_INFO_FILE_NAME = "channels.xml";

    /**
     * Used for the offline setting, the network check and the server address, while the parsed
     * data itself is static and outlives the instance.
     */
    private Context m_oContext = null;

    /**
     * Holds the top-level channels in document order; a null value is what makes the getters
     * trigger a load.
     */
    private static List m_oChnlInfoList = null;
    //保存频道的id，和频道的map
    @SuppressWarnings("rawtypes")
	private static Map m_pChnlInfoMap = null;

    public ChannelService(Context _context) {
        m_oContext = _context;
    }

    /**
     * 加载频道相关信息 Map m_pChnlInfoMap以频道id为key。
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void loadChannelInfo() throws Exception {
        // Fails with an exception only when no local channels.xml exists after the refresh
        // attempt, so a stale copy is reused whenever the download fails.
        String sRootPath = FilePathHelper.getRootFilePath();
        final String sFilePath = sRootPath + File.separator + CHANNEL_INFO_FILE_NAME;
        String sCSSLocal = FilePathHelper.getRootFilePath() + File.separator + "default.css";
        String sJsLocal = FilePathHelper.getRootFilePath() + File.separator + "default.js";
        // These flags are set when the channel list is refreshed or when a local copy is missing,
        // so both files are fetched again in either case.
        boolean bCssNeedsDownload = false; // 是否需要下载CSS文件.
        boolean bJsNeedsDownload = false; // 是否需要下载JS文件
        
        // 根据服务端的最近更新时间,来判断是否下载channels.xml文件.

        String sWCMChannelsFilePath = SysSettingHelper.getWCMAddress(m_oContext);
        //判断脱机，以及网络
        if (!SysSettingHelper.isOffline(m_oContext)
                && Tool.checkNetWork(m_oContext)) {
            // Any exception in this block is swallowed while a local channels.xml exists; failures
            // for the stylesheet and script are only logged.
            try {//更新检查机制
            	long start = System.currentTimeMillis();
            	//获取网站部分的最近一次更新时间
                String sServerUpdateTime = UpdateTimeManage.getWebSiteServerUpdateTime(m_oContext);
                //保存频道最后更新时间，即lmt.txt
                String sLocalTimePath = FilePathHelper.getRootFilePath()
                        + File.separator + "lmt.txt";
                boolean bDownLoadChannels = false;
                //如果本地没有该文件，即第一次初始化
                if (!FileHelper.fileExists(sFilePath)) {
                	//直接需要下载channels.xml文件
                    bDownLoadChannels = true;
                } else {
                	//否则，判断是否需要更新频道数据
                	//获取频道本地最后更新时间
                	String sLocalTime = UpdateTimeManage.getLocalUpdateTime(sLocalTimePath);
                	//判断频道数据是否需要更新 
                    bDownLoadChannels = UpdateTimeManage.isNeedUpdate(sLocalTime, sServerUpdateTime);
                }
                long end = System.currentTimeMillis();
                CMyLog.i("loadChannelInfo", "download lmt.txt for channels.xml:"+(end-start)+"ms");
                CMyLog.i("loadChannelInfo", "bDownLoadChannels:"+ (bDownLoadChannels?"true":"false"));
                // A fresh channels.xml also forces a new stylesheet and script, so the three files
                // stay in step.
                if(bDownLoadChannels){
                	//下载频道
                	String sChannelsURL = sWCMChannelsFilePath
                			+ File.separator + CHANNEL_INFO_FILE_NAME;
                     boolean bResult = HttpClient.post(sChannelsURL,
                             sFilePath);
                     //下载成功之后，更新本地的栏目更新时间,即lmt.txt中写新的时间
                     if (bResult && !StringHelper.isEmpty(sServerUpdateTime)) {
                    	 CMyLog.i("loadChannelInfo", "download success");
                         FileHelper.writeFile(sLocalTimePath, sServerUpdateTime,
                                 "utf-8");//将sServerUpdateTime写入到文件sLocalTimePath中
                     }
                     long end1 = System.currentTimeMillis();
                     CMyLog.i("download channels.xml", (end1-end)+"ms");
                     //下载CSS和JS文件
                     bCssNeedsDownload = true;
                     bJsNeedsDownload = true;
                }
                
                // Regardless of the update time, a missing local copy forces a download.
                if (!FileHelper.fileExists(sCSSLocal)) {
                    bCssNeedsDownload = true;
                }
                if (!FileHelper.fileExists(sJsLocal)) {
                    bJsNeedsDownload = true;
                }

                // 下载CSS和JS文件 并将本地default.js中的{#rootpath}设为file:///android_asset
                if (bCssNeedsDownload) {
                	String sCSSURL = sWCMChannelsFilePath
                            + File.separator + "images/default.css";
                    HttpClient.post(sCSSURL, sCSSLocal);
                }
                if (bJsNeedsDownload) {
                	String sJsURL = sWCMChannelsFilePath
                            + File.separator + "images/default.js";
                    HttpClient.post(sJsURL, sJsLocal);
                    // Rewrites the freshly downloaded script so that the placeholder points at the
                    // app's bundled assets.
                    String sJsValue = FileHelper.readFile(sJsLocal, "utf-8");
                    sJsValue = sJsValue.replace("{#rootpath}",
                            "file:///android_asset");
                    FileHelper.writeFile(sJsLocal, sJsValue, "utf-8");
                }
                
            } catch (Exception e) {
                // 当文件不存在，下载文件抛异常
                if (!FileHelper.fileExists(sFilePath)) {
                    throw new Exception("下载栏目信息失败！", e);
                }
                if (!FileHelper.fileExists(sCSSLocal)) {
                	CMyLog.e("Download", "下载CSS失败！" + e.getMessage());
                }
                if (!FileHelper.fileExists(sJsLocal)) {
                	CMyLog.e("Download", "下载JS失败！" + e.getMessage());
                }
            }
        }

        // Also reached when offline or without a network; in that case the existing local file is
        // used as it is.
        if (!FileHelper.fileExists(sFilePath)) {
            throw new Exception("没有获取到栏目信息文件！");

        }

        long start = System.currentTimeMillis();
        DocumentBuilderFactory oBuilderFactory = DocumentBuilderFactory
                .newInstance();
        DocumentBuilder oBuilder = oBuilderFactory.newDocumentBuilder();
        Document oXml = oBuilder.parse(new File(sFilePath));
        Element oRootEl = oXml.getDocumentElement();
        // The collections are replaced rather than cleared, so a second call rebuilds them and
        // drops channels that getChildren had added to the map.
        m_oChnlInfoList = new ArrayList();
        m_pChnlInfoMap = new HashMap();

        // A null parent marks the root's children as top level, so they go into the list.
        analyzeChannel(null, oRootEl);
        long end = System.currentTimeMillis();
        CMyLog.i("parse channels.xml", (end-start)+"ms");
    }

    /**
     * Treats each element child of the given node as a channel whose attributes become lowercased
     * params, recursing into its first "cs" child before filing it. With a null parent, channels
     * join the top-level list; otherwise they get the parent's id and become its children. Every
     * channel goes into the map under its id attribute (0 if absent), and a later duplicate id
     * replaces the earlier entry. Example: <c id="5"><cs><c id="7"/></cs></c> gives channel 7 with
     * parent 5 as 5's only child, both mapped, and 5 in the top list.
     */
    @SuppressWarnings("unchecked")
	private void analyzeChannel(Channel _channel, Node _chnlsParentNode)
            throws Exception {
        List childChnls = null;

        if (_channel != null) {
            childChnls = new ArrayList();
        }

        NodeList channelEls = _chnlsParentNode.getChildNodes();

        for (int i = 0; i < channelEls.getLength(); i++) {
            Node node = channelEls.item(i);
            if (!XMLHelper.validate(node)) {
                continue;
            }
            NamedNodeMap attributeNodes = node.getAttributes();
            Map oParamMap = new HashMap();
            int nChannelId = 0;

            for (int j = 0; j < attributeNodes.getLength(); j++) {
                Node attrNode = attributeNodes.item(j);
                String sNodeName = attrNode.getNodeName();
                String sNodeValue = attrNode.getNodeValue();

                // The id is matched case-insensitively; a non-numeric value throws
                // NumberFormatException and aborts the whole parse.
                if ("id".equalsIgnoreCase(sNodeName)) {
                    nChannelId = Integer.parseInt(sNodeValue);
                }

                oParamMap.put(sNodeName.toLowerCase(), sNodeValue);
            }

            Channel channel = new Channel();
            channel.setParams(oParamMap);
            //查找c下的cs节点
            Node csNode = null;
            NodeList childList = node.getChildNodes();
            for (int k = 0; k < childList.getLength(); k++) {
                Node childNode = childList.item(k);

                if (!XMLHelper.validate(childNode)) {
                    continue;
                }

                if ("cs".equalsIgnoreCase(childNode.getNodeName())) {
                    csNode = childNode;
                    // Only the first "cs" child is read; any later ones are ignored.
                    break;
                }
            }
            //如果该频道有下级频道
            if (csNode != null) {
            	//递归调用，查找该节点的所有子节点
            	analyzeChannel(channel, csNode);
            }

            if (_channel == null) {
            	//如果该频道是第一级别的频道
                dealWithFirstLevelChnl(channel);
            } else {
                // Relies on the parent's id coming from its own params, which setParams filled
                // before this recursion.
                channel.setParentId(_channel.getId());

                childChnls.add(channel);
            }
            //将频道信息存入map中
            m_pChnlInfoMap.put(nChannelId, channel);
        }
        //如果有父频道
        if (_channel != null) {
        	//设置该频道的子级别频道
            _channel.setChildren(childChnls);
        }
    }

    /**
     * Loads lazily on first call and returns the shared list itself, not a copy made here.
     */
    public List getFirstlevelChannels() throws Exception {
        if (m_oChnlInfoList == null) {
            loadChannelInfo();
        }

        return m_oChnlInfoList;
    }

    public String getLocalChannelPath(int _channelId) throws Exception {
        if (m_oChnlInfoList == null) {
            loadChannelInfo();
        }

        // Begins with the channel's own id; makeParentChannelPath prepends one segment per
        // ancestor.
        String sChannelPath = String.valueOf(_channelId);
        //递归获取频道的本地文件目录
        return FilePathHelper.getRootFilePath() + File.separator
                + makeParentChannelPath(_channelId, sChannelPath);
    }

    public String getServerChannelPath(int _channelId) throws Exception {
        if (m_oChnlInfoList == null) {
            loadChannelInfo();
        }

        Channel channel = findById(_channelId);
        
        return channel.getServerURL();
    }

    /**
     * Stores the icon in the channel's local directory under the file name taken from the icon
     * URL. It downloads only when online and the file is missing, and ignores download errors, so
     * a path is returned even when no file exists; an empty icon gives "".
     */
    public String getChannelIconPath(Channel channel) throws Exception {
    	//频道的icon地址
        String sIcon = channel.getIcon();
        String sLocalIconPath = "";

        if (!StringHelper.isEmpty(sIcon)) {
            String sFileName = FileHelper.extractFileName(sIcon);
            //获取频道的本地文件目录
            String sChannelPath = getLocalChannelPath(channel.getId());

            sLocalIconPath = sChannelPath + File.separator + sFileName;

            try {
            	//不是脱机模式，并且网络可用，频道图标在本地不存在
                if (!SysSettingHelper.isOffline(m_oContext)
                        && Tool.checkNetWork(m_oContext) && !FileHelper.fileExists(sLocalIconPath)) {
                	//下载频道的图标
                    HttpClient.post(sIcon, sLocalIconPath);
                }
            } catch (Exception e) {
            }
        }
        return sLocalIconPath;
    }
    
    //只返回频道图标的本地路径，不下载
    public String getLocalChannelIconPath(Channel channel) throws Exception {
    	//频道的icon地址
        String sIcon = channel.getIcon();
        // Builds the same path as getChannelIconPath but never touches the network.
        String sLocalIconPath = "";

        if (!StringHelper.isEmpty(sIcon)) {
            String sFileName = FileHelper.extractFileName(sIcon);
            //获取频道的本地文件目录
            String sChannelPath = getLocalChannelPath(channel.getId());

            sLocalIconPath = sChannelPath + File.separator + sFileName;
        }
        return sLocalIconPath;
    }

    /**
     * Prepends ancestor ids until it reaches a channel whose parent id is not positive or is not
     * in the map. Example: channel 12 with parent 4, and channel 4 with parent 0, gives "4/12", so
     * the local path is root/4/12.
     */
    private String makeParentChannelPath(int _channelId,
            String _currChanelPath) throws Exception {

        Channel channel = findById(_channelId);
        int nParentId = -1;

        if (channel != null) {
            nParentId = channel.getParentId();
        }

        // Parent ids of zero or below count as no parent; an unknown channel leaves -1 and also
        // stops the recursion.
        if (nParentId > 0) {
            _currChanelPath = nParentId + File.separator + _currChanelPath;
            //递归获取频道的文件路径
            _currChanelPath = makeParentChannelPath(nParentId,
                    _currChanelPath);
        }
        
        return _currChanelPath;
    }

    /**
     * Returns null for an id not in the map; throws only if the initial load fails.
     */
    public Channel findById(int _channelId) throws Exception {
        if (m_pChnlInfoMap == null) {
            loadChannelInfo();
        }

        return (Channel) m_pChnlInfoMap.get(new Integer(_channelId)); 
    }

    /**
     * Returns children already attached by the root parse or an earlier call. Otherwise it reads
     * channels.xml from the channel's local directory, refreshed from the channel's server URL
     * when clmt.txt is older than the server time. It throws for an unknown id or when no file can
     * be obtained.
     */
    public List getChildren(int _channelId) throws Exception {
    	//获取该频道信息
        Channel currChannel = findById(_channelId);
        if (currChannel == null) {
            throw new Exception("没有获取到id为【" + _channelId + "】的栏目！");
        }
        CMyLog.i("getChildren","parent channelid is:"+_channelId+" ,channel name: "+currChannel.getName());
        //所有的子节点
        List children = currChannel.getChildren();
        //如果该频道的子级别频道内容不存在的话，即首次调用
        if((children == null) || (children.size() <= 0) ){
        	//获取频道的本地文件路径
        	String sLocalChannelPath = getLocalChannelPath(_channelId);
        	// A trailing separator lets the file names below be appended directly.
        	sLocalChannelPath = StringHelper.setStrEndWith(sLocalChannelPath, File.separator);
        	//加载该频道目录下的channels.xml
        	String sFilePath = sLocalChannelPath + CHANNEL_INFO_FILE_NAME;
        	
            long start = System.currentTimeMillis();
            // 根据服务端的最近更新时间,来判断是否下载channels.xml文件.
            //判断脱机，以及网络
            if (!SysSettingHelper.isOffline(m_oContext) && Tool.checkNetWork(m_oContext)) {
                boolean bDownLoadChannels = false;
                try {
                    String sServerUpdateTime = UpdateTimeManage.getChannelServerUpdateTime4Channel(
                    		m_oContext, _channelId);
                    String sLocalTimePath = sLocalChannelPath
                        + "clmt.txt";//channels.xml对应的clmt.txt

                    //如果本地没有该文件，即第一次初始化
                    if (!FileHelper.fileExists(sFilePath)) {
                    	//直接需要下载channels.xml文件
                        bDownLoadChannels = true;
                    } else {
                    	//否则，判断是否需要更新频道数据
                    	//获取频道本地最后更新时间
                    	String sLocalTime = UpdateTimeManage.getLocalUpdateTime(sLocalTimePath);
                    	CMyLog.i("ChannelService", "sLocalTime:"+sLocalTime);
                    	CMyLog.i("ChannelService", "sServerUpdateTime:"+sServerUpdateTime);
                    	//判断频道数据是否需要更新 
                        bDownLoadChannels = UpdateTimeManage.isNeedUpdate(sLocalTime, sServerUpdateTime);
                    }
                    if(bDownLoadChannels){
                    	// The sub-list lives under the channel's own server URL rather than the
                    	// root address.
                    	String sServerChannelPath = currChannel.getServerURL()
                                + File.separator + CHANNEL_INFO_FILE_NAME;
                    	CMyLog.i("getChildren","start download channels.xml,path:"+sFilePath);
                        boolean bResult = HttpClient.post(sServerChannelPath,
                                sFilePath);
                        if (bResult && !StringHelper.isEmpty(sServerUpdateTime)) {
                            FileHelper.writeFile(sLocalTimePath, sServerUpdateTime,
                                    "utf-8");//将sServerUpdateTime写入到文件sLocalTimePath中
                        }
                    }
                    
                } catch (Exception e) {
                    // 当文件不存在，下载文件抛异常
                    if (!FileHelper.fileExists(sFilePath)) {
                        // As at the root, a failed refresh is fatal only when no local copy
                        // exists.
                        throw new Exception("下载栏目信息失败！", e);
                    }
                }
            }

            long end1 = System.currentTimeMillis();
            CMyLog.i("getChildren", "download channels.xml:" + (end1 - start) + "ms");

            if (!FileHelper.fileExists(sFilePath)) {
                throw new Exception("没有获取到栏目信息文件！");

            }

            DocumentBuilderFactory oBuilderFactory = DocumentBuilderFactory
                .newInstance();
            DocumentBuilder oBuilder = oBuilderFactory.newDocumentBuilder();
            Document oXml = oBuilder.parse(new File(sFilePath));
            Element oRootEl = oXml.getDocumentElement();

            // Attaches the parsed channels under currChannel and adds them to the map; they never
            // enter the top-level list because the parent is non-null.
            analyzeChannel(currChannel, oRootEl);

            long end2 = System.currentTimeMillis();
            CMyLog.i("getChildren", "parse channels.xml :" + (end2 - end1) + "ms");
            List data = currChannel.getChildren();
            CMyLog.i("getChildren", "data size: "+data.size());

            children = currChannel.getChildren();
        }else {
        	CMyLog.i("getChildren","children size:"+children.size());
		}
        return children;
    }

    /**
     * 将第一级别的频道加入频道列表
     */
    private void dealWithFirstLevelChnl(Channel _channel) throws Exception {
        // Appends in document order, which fixes the order getFirstlevelChannels returns.
        m_oChnlInfoList.add(_channel);

    }

    public String getChannelUpdateTime(int _channelId){
        return null;
    }
}
