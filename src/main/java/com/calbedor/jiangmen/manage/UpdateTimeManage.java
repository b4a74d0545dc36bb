package com.calbedor.jiangmen.manage;

import android.content.Context;

import com.calbedor.service.ChannelService;
import com.calbedor.util.FileHelper;
import com.calbedor.util.FilePathHelper;
import com.calbedor.util.HttpClient;
import com.calbedor.util.StringHelper;

import java.io.File;

public class UpdateTimeManage {
    public static final String UPDATE_TIME_FILE = "lmt.txt";
    public static final String CHANNEL_UPDATE_TIME_FILE = "clmt.txt";
    /**
     * Passed through as it stands; nothing in this class uses it.
     */
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:dd";
    /**
     * @Title: isNeedUpdate 
     * @Description: 是否需要更新 
     * @param @param _localTime  更新时间
     * @param @param _serverTime 更新时间
     * @param @return    
     * @return boolean    需要更新 = true;不需要更新 = false
     * @throws
     */
    public static boolean isNeedUpdate(String _localTime,String _serverTime){
          // An empty value on either side counts as changed, so a failed server read triggers an
          // update instead of skipping one.
          return StringHelper.isEmpty(_localTime) || StringHelper.isEmpty(_serverTime) || !_localTime.equalsIgnoreCase(_serverTime);
    }
    
    /**
     * @Title: getWebSiteServerUpdateTime 
     * @Description: 获取服务器上站点更新时间
     * @param @return 站点更新时间
     * @return String    返回类型 
     * @throws
     */
    public static String getWebSiteServerUpdateTime(Context _context){
        String sWCMAddress = SysSettingHelper.getWCMAddress(_context);
        // File.separator is "/" on Android, which is also what the URL needs.
        sWCMAddress = StringHelper.setStrEndWith(sWCMAddress, File.separator);
        String sFilePath = sWCMAddress + UpdateTimeManage.UPDATE_TIME_FILE;
        return getServerUpdateTime(sFilePath);
    }
    
    /**
     * @Title: getChannelServerUpdateTime 
     * @Description: 获取服务器上频道更新时间 
     * @param @param _channelId  频道id
     * @param @return
     * @return String    返回类型 
     * @throws
     */
    public static String getChannelServerUpdateTime(Context _context,int _channelId){
        String sUpdateTime = "";
        ChannelService service = new ChannelService(_context);
        String sChannelPath = null;
        try{
            sChannelPath = service.getServerChannelPath(_channelId);
        }catch(Exception e){
            // Returns an empty time when the channel path cannot be found, so isNeedUpdate then
            // reports an update.
            return sUpdateTime;
        }
        sChannelPath = StringHelper.setStrEndWith(sChannelPath, File.separator);
        String sFilePath = sChannelPath + UpdateTimeManage.UPDATE_TIME_FILE;
        sUpdateTime = getServerUpdateTime(sFilePath);
        return sUpdateTime;
    }
    
    /**
     * @Title: getChannelServerUpdateTime4Channel 
     * @Description: 获取服务器上频道列表更新时间
     * @param @param _channelId  栏目id
     * @param @return
     * @return String    返回类型 
     * @throws
     */
    public static String getChannelServerUpdateTime4Channel(Context _context,int _channelId){
        String sUpdateTime = "";
        ChannelService service = new ChannelService(_context);
        String sChannelPath = null;
        try{
            sChannelPath = service.getServerChannelPath(_channelId);
        }catch(Exception e){
            return sUpdateTime;
        }
        sChannelPath = StringHelper.setStrEndWith(sChannelPath, File.separator);
        String sFilePath = sChannelPath + UpdateTimeManage.CHANNEL_UPDATE_TIME_FILE;
        sUpdateTime = getServerUpdateTime(sFilePath);
        return sUpdateTime;
    }

    
    /**
     * Title: getDocumentServerUploadTime 
     * Description: 获取文档服务器上的更新时间
     * param _sDocDetailUrl
     * return String    返回类型 
     * throws
     */
    public static String getDocumentServerUploadTime(String _sDocDetailUrl){
    	// For ".../a/doc.html" this builds ".../a/doc_lmt.txt": same folder, base name plus "_"
    	// and the time file name.
    	String sFilePath = StringHelper.setStrEndWith(FileHelper.extractFilePath(_sDocDetailUrl),"/");
    	String sFileName = FileHelper.extractFileName(_sDocDetailUrl, "/");
    	String sFileExt = FileHelper.extractFileExt(sFileName);
    	// The cut is made at the first ".ext" in the name, so a name like "x.html.html" keeps only
    	// "x".
    	sFileName = sFileName.substring(0, sFileName.indexOf("."+ sFileExt));
    	String sServerUpdateTimePath = sFilePath + sFileName + "_" + UpdateTimeManage.UPDATE_TIME_FILE;
    	return getServerUpdateTime(sServerUpdateTimePath);
    }
    
    /**
     * @Title: getServerUpdateTime 
     * @Description: 获取服务器上更新时间
     * @param @param _sServerFilePath  文件地址
     * @param @return
     * @return String    返回类型 
     * @throws
     */
    private static String getServerUpdateTime(String _sServerFilePath){
        String sUpdateTime = "";
        // Every call shares one temp path, so calls running at the same time can overwrite each
        // other's download.
        String sLocalTempFilePath = FilePathHelper.getTempFileDir() + File.separator + UpdateTimeManage.UPDATE_TIME_FILE;
        try{
            HttpClient.post(_sServerFilePath, sLocalTempFilePath);
            if(FileHelper.fileExists(sLocalTempFilePath)){
                sUpdateTime = FileHelper.readFile(sLocalTempFilePath,"utf-8");
            }
        }catch(Exception e){}
        finally{
            // The temp file is always removed, so no server time is left behind for the next read.
            FileHelper.deleteFile(sLocalTempFilePath);
        }
        return sUpdateTime;
    }
    
    /**
     * @Title: getLocalUpdateTime 
     * @Description: 读取本地更新时间
     * @param @param _localFilePath    本地文件路径
     * @param @return
     * @return String    更新时间    返回类型 
     * @throws
     */
    public static String getLocalUpdateTime(String _localFilePath){
        String sLocalUpdateTime = "";
        // A missing or unreadable file gives an empty string, which isNeedUpdate treats as needing
        // an update.
        if(!FileHelper.fileExists(_localFilePath)){
            sLocalUpdateTime = "";
        }
        else{
            try{
                sLocalUpdateTime = FileHelper.readFile(_localFilePath, "UTF-8");
            }catch(Exception e){
            }
        }
        return sLocalUpdateTime;
    }
}
