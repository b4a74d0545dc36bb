/*
 * Holds the app's shared constants: the key names used to store login tokens, user ids, update and
 * notification URLs and other settings in SharedPreferences, list and comment page sizes, list
 * display types, cache-clearing modes, image-size suffixes, pushed object type codes and share
 * targets. Most are compile-time constants. The page sizes, channel navigation values and
 * focus-image counts are declared static but not final, so any code may reassign them at runtime
 * and every later reader sees the new value. Some codes share a value across groups:
 * CONNECTION_MAX and REFRESH_LIST_DATA are both 2, so each code is only meaningful within its own
 * group.
 */
package com.calbedor.util;

/**
 * 此类定义了该app中用到的所有常量
 *
 */
public class AppConstants {

    /**
     * As a static final boolean set from a literal, this is a compile-time constant. The compiler
     * copies it into every class that reads it, so changing it only takes effect in classes that
     * are recompiled.
     */
    public static final boolean ISDEBUG = true;// 模式切换

    /**
     * FilePathHelper does not read this string. It takes its directory name from the runtime
     * package of WCMAppActivity instead, which resolves to the same text for the package shown in
     * its import.
     */
    public static final String APP_PACKAGE_NAME = "com.calbedor.jiangmen";

    /** 默认登入url */
    public static final String WCMADDRESS_VALUE = "http://www.portal-site.example/pub/mo";

    // 获取数据等网络连接常量
    /** sharedPreference中获取登入的key**/
    public static final String TOKEN_SECRET = "wbtokensecret";
    /** sharedPreference中获取登入的key**/
    public static final String TOKEN = "wtoken";
    /** sharedPreference中获取登入用户的key**/
    public static final String UID = "wuid";
    /** sharedPreference中获取登入用户的key**/
    public static final String OFFICE_UID = "wouid";
    /** sharedPreference中获取登入的key**/
    public static final String EXPIRE = "wexp";
    /** sharedPreference中获取更新url的key**/
    public static final String UPDATEURL = "updateurl";
    /** sharedPreference中获取更新apk url的key**/
    public static final String APKURL = "apkurl";
    /** sharedPreference中获取通知地址url的key**/
    public static final String NOTIFY_URL = "notifyurl";
    /** sharedPreference中获取通知地址轮询url的key**/
    public static final String NOTIFY_LPT_URL = "notifylpturl";
    /** sharedPreference中获取登入的key**/
    public static final String ACCESS_TOKEN = "token";
    /** sharedPreference中获取登入的key**/
    public static final String ACCESS_USERID = "userid";
    /** sharedPreference中获取登入的key**/
    public static final String ACCESS_TOKEN_SECRET = "secret";
    /** sharedPreference中获取版权信息的key**/
    public static final String COPY_RIGTH = "copyright";
    /** sharedPreference中获取是否进行微博登入的key**/
    public static final String WEIBO_TYPE = "wbtype";
    /**
     * These three key strings follow the pattern of the documented keys above. Changing any of
     * them means values already stored under the old name are no longer found.
     */
    public static final String WBAPPKEY = "wbappkey";
    public static final String WBAPPSECRET = "wbappsecret";
    public static final String WBCALLBACK = "wbcallback";
    /** sharedPreference中获取版本信息的key**/
    public static final String APP_NAME = "appname";
    /** sharedPreference中获取公司介绍信息的key**/
    public static final String COMPANY_INFO = "compinfo";
    /** sharedPreference中获取评论地址信息的key**/
    public static final String COMMENT_URL = "cmturl";
    /** 发送通知延迟时间 */
    public static final long PUSH_SLEEP_TIME = 10000;
    /** 新闻列表形式 */
    public static final String NEWS_LIST_SHOW_TYPE = "NEWSLIST";
    /** 图片列表形式 */
    public static final String PICS_LIST_SHOW_TYPE = "PICSLIST";

    /** 更多频道类型 */
    public static int MORE_CHANNEL_NAV_TYPE = 5;
    /** 更多频道id */
    public static int MORE_CHANNEL_NAV_ID = -1;
    /** 头导航显示的tab个数 */
    public static int CHANNEL_NAV_SHOW_NUM = 3;
    /** 列表显示条数 */
    public static int DOC_PAGE_SIZE = 20;
    /** 评论列表显示条数 */
    public static int COMMENT_PAGE_SIZE = 10;

    /** 首页焦点图个数 */
    public static int MAINPAGE_TOPPIC_SIZE = 3;
    /** 首页焦点图最大个数 */
    public static int MAINPAGE_TOPPIC_MAX_SIZE = 20;

    // 初始化过程变量
    /** 开始的时候 */
    public static final int CONNECTION_BEGIN = 0;
    /** 第一次联网数据 */
    public static final int CONNECTION_MAX = 2;
    /** 初始化列表时改变的数据 */
    public static final int INIT_LIST_DATA = 1;
    /** 刷新列表时改变的数据 */
    public static final int REFRESH_LIST_DATA = 2;


    //清除缓存
    /** 清楚上一周的缓存*/
    public static final int CLEAR_CACHE_LAST_WEEK_MODE = 1;
    /** 清除所有缓存*/
    public static final int CLEAR_CACHE_ALL_MODE = 2;


    /** _300 */
    public static final String SIZE_DOC_DETAIL = "_300";
    /** _480 */
    public static final String SIZE_INTERVIEWLIST_BIG = "_480";
    /** _960 */
    public static final String SIZE_TOP_BIG = "_960";
    /** _200 */
    public static final String SIZE_PIC_LIST = "_200";
    /** _120 */
    public static final String SIZE_PIC_TITLE_LIST = "_120";
    /** 推送文档类型 */
    public static final int OBJ_TYPE_DOCUMENT = 605;
    /** 微博类型 */
    public static final int OBJ_TYPE_WEIBO = 606;
    /** 推送频道类型 */
    public static final int OBJ_TYPE_CHANNEL = 101;

    /** 分享到新浪微博 */
    public static final int SHARE_TO_SINA = 1;
    /** 分享到腾讯QQ */
    public static final int SHARE_TO_QQ = 2;
    /** 分享到网易微博 */
    public static final int SHARE_TO_NETEASE = 0;


}
