/*
 * Builds every local storage path the app uses. The project directory is <external
 * storage>/Android/data/<package> when external storage is mounted, or <internal data
 * dir>/data/<package> otherwise. The app root adds trs/wcmdata, and the comments, update-time and
 * temp locations hang below that root. getRootFilePath recomputes the path on each call, so a
 * change in mount state shows up at once; it also records the result in m_sRootFilePathDir.
 * getLocalPath joins a channel directory supplied by ChannelService with the file name taken from
 * a URL.
 */
package com.calbedor.util;

import android.content.Context;
import android.os.Environment;

import com.calbedor.jiangmen.WCMAppActivity;
import com.calbedor.service.ChannelService;

import java.io.File;

/**
 * FilePathHelper
 *
 */
public class FilePathHelper {
	
	public static String TAG = "FilePathHelper";
	
	/** 列表类型配置文件名 */
	public static String LIST_TYPE_CONFIG = "list_type_config.xml";
	
	/**
	 * 用于定义用于存放文件路径资源中的项目存放父目录。
	 */
	public static final String ANDROID_DATA_DIR= "Android/data";
	
	/**
	 * 临时文件
	 */
	public static final String FILE_NAME_TEMP= "temp";
	/**
	 * 用于定义用于存放文件路径资源中的存放路径名称。
	 */
	public static final String FILE_NAME_DATA = "wcmdata";
	/**
	 * 用于定义用于存放文件路径资源中的存放路径名称。
	 */
	public static final String FILE_NAME_DATA_ROOT = "trs";
	
	/**
	 * 定义项目文件路径名称
	 */
	public static final String FILE_NAME_PROJECT = WCMAppActivity.class.getPackage().getName();

	
	/** app数据目录的相对路径 */
	public static final String FILE_NAME_APP = FILE_NAME_DATA_ROOT + File.separator + FILE_NAME_DATA;

	/**用于存储评论文件的目录*/
	public static String COMMENT_FILE_DIR = "comments";
	/**
	 * 最近一次计算出的app存放根目录
	 */
	public static String m_sRootFilePathDir = null;

	/**
	 * 用于返回app存放根目录。
	 * 
	 * @return
	 */
	public static String getRootFilePath() {
		// For example, with external storage at /sdcard and mounted, this gives
		// /sdcard/Android/data/com.calbedor.jiangmen/trs/wcmdata.
		String sRootFilePath = getProjectFilePath()
				+ File.separator + FILE_NAME_APP;
		// The static field is overwritten on every call, so it always holds the most recently
		// computed root.
		m_sRootFilePathDir = sRootFilePath;
		return m_sRootFilePathDir;
	}
	
    /**
     * 用于设定项目根目录路径
     * @return
     */
    public static String getProjectFilePath(){
		String configPathPrefix = null;
		// The mount state is read fresh on each call, not cached.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			configPathPrefix = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ ANDROID_DATA_DIR;
		} else {
			// Without mounted external storage, the path falls back to internal storage, for
			// example /data/data/com.calbedor.jiangmen.
			configPathPrefix = Environment.getDataDirectory().getAbsolutePath()
					+ File.separator + "data";
		}
		return configPathPrefix + File.separator + FILE_NAME_PROJECT;
    }
	
	 /**
     * 用于获取/sdcard下demo数据目录路径
     * @return
     */
    public static String getDemoFilePath(){
		// Unlike getProjectFilePath, this path skips the mount check and the
		// Android/data/<package> segment, giving <external root>/trs/wcmdata.
		String configPathPrefix = Environment.getExternalStorageDirectory().getAbsolutePath();
		return configPathPrefix + File.separator + FILE_NAME_APP;
    }
	
	/**
	 * 获取评论存放地址
	 * @return
	 */
	public static String getCommentsPath(){
		return getRootFilePath() + File.separator + COMMENT_FILE_DIR;
	}

	/** 全局更新时间文件名 */
	public static final String UPDATE_TIME_FILE_NAME = "updatetime.properties";
	
	/** 获取全局更新时间文件路径 */
	public static String getUpdateTimeFilePath(){
		return getRootFilePath() + File.separator + UPDATE_TIME_FILE_NAME;
	}

	/**获取临时文件存放目录*/
	public static String getTempFileDir(){
		// Each call to getRootFilePath also updates m_sRootFilePathDir.
		String sRootPath = getRootFilePath();
		return sRootPath + File.separator + FILE_NAME_TEMP;
	}

	/**
	 * getLocalPath:(获取本地文件对应全地址)
	 */
	public static String getLocalPath(String _imageUrl,int _channelId,Context _context){
		//获取文件路径中的文件名
		String sFileName = FileHelper.extractFileName(_imageUrl);
		//获取文件所在文件目录的目录名
		ChannelService channelService = new ChannelService(_context);
		// The result stays null if looking up the channel directory throws. The exception is only
		// printed, not rethrown, so callers must handle a null path.
		String sLocalPath = null;
		try {
			String sChannelPath = channelService.getLocalChannelPath(_channelId);
			sLocalPath = sChannelPath + File.separator + sFileName;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return sLocalPath;
	}

}
