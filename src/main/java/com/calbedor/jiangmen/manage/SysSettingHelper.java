package com.calbedor.jiangmen.manage;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbedor.util.AppConstants;

/**
 * @ClassName: SysSettingHelper 
 * @Description: 系统设置助手类
 *
 */
public class SysSettingHelper {
    public static final String SETTING_FILE_NAME                   = "wcmsettings";
    public static final String WCMADDRESS                          = "wcmaddress";
    public static final String OFFLINE                             = "offline";
    public static final String AUTOPUSH                            = "autopush";
    public static final String PUSH_SLEEPTIME                      = "sleeptime";
    /**
     * The offline flag is kept as the string "1" or "0", not as a boolean.
     */
    private static final int OFFLINE_STATUS = 1;
    private static final int ONLINE_STATUS = 0;
    /**
     * @Title: getWCMAddress 
     * @Description: 读取WCM地址
     * @param @return
     * @return String    返回WCM地址
     * @throws
     */
    public static String getWCMAddress(Context _context)
    {
    	SharedPreferences setting = _context.getSharedPreferences(SETTING_FILE_NAME,Context.MODE_PRIVATE);
    	return setting.getString(WCMADDRESS, "http://www.portal.example/pub/mo");
    }
    
    /**
     * @Title: saveWCMAddress 
     * @Description: 保存WCM地址
     * @param @param _context
     * @param @param _wcmAddress    WCM地址
     * @return void 
     * @throws
     */
    public static void saveWCMAddress(Context _context,String _wcmAddress)
    {
        SharedPreferences setting = _context.getSharedPreferences(SETTING_FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(WCMADDRESS, _wcmAddress);
        editor.commit();
    }
    
    /**
     * Title: isOffline 
     * Description: 是否离线
     * param _context
     * return boolean    返回类型 
     * throws
     */
    public static boolean isOffline(Context _context) {
        SharedPreferences setting = _context.getSharedPreferences(SETTING_FILE_NAME,Context.MODE_PRIVATE);
        String sOffLine = setting.getString(OFFLINE, String.valueOf(ONLINE_STATUS));
        // A stored value that is not an integer makes parseInt throw NumberFormatException.
        return Integer.parseInt(sOffLine) == OFFLINE_STATUS;
    }

    /**
     * Title: saveOffline 
     * Description: 保存是否离线设置
     * param _context
     * param _offline    离线标识
     * return void    返回类型 
     * throws
     */
    public static void saveOffline(Context _context,String _offline) {
        SharedPreferences setting = _context.getSharedPreferences(SETTING_FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(OFFLINE, _offline);
        editor.commit();
    }
    
    /**
     * Title: isAutoPush 
     * Description: 是否自动推送数据
     * param _context
     * return boolean    返回类型 
     * throws
     */
    public static boolean isAutoPush(Context _context){
    	SharedPreferences setting = _context.getSharedPreferences(SETTING_FILE_NAME,Context.MODE_PRIVATE);
    	// Auto-push defaults to on when nothing has been saved; only "1" counts as on.
    	String sAutoPush = setting.getString(AUTOPUSH,"1");
    	return Integer.parseInt(sAutoPush) == 1;
    }
    
    /**
     * Title: saveAutoPush 
     * Description: 保存自动推送设置
     * param _context
     * param _autopush
     * return void    返回类型 
     * throws
     */
    public static void saveAutoPush(Context _context,String _autopush) {
        SharedPreferences setting = _context.getSharedPreferences(SETTING_FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(AUTOPUSH, _autopush);
        editor.commit();
    }
    
    public static Long getPushSleepTime(Context _context) {
    	// Always 10 seconds (10*1000 ms); the value written by setPushSleepTime is not read back
    	// here.
    	return AppConstants.PUSH_SLEEP_TIME;
    }
    
    public static void setPushSleepTime(Context _context,Long _pushSleepTime){
    	SharedPreferences setting = _context.getSharedPreferences(SETTING_FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putLong(PUSH_SLEEPTIME,_pushSleepTime);
        editor.commit();
    }
}
