/*
 * Singleton holding the chosen weibo platform and its OAuth2 settings. Each platform's init method
 * stores that platform's authorize URL and reads the app key, secret and callback from server
 * config, and the getters expose them afterwards. The static helpers join WeiboParameters into a
 * query string, either URL-encoded or raw.
 */
package com.calbedor.oauth;

import android.content.Context;

import com.calbedor.jiangmen.manage.ServerConfigInfoHelper;
import com.calbedor.util.AppConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import sina.com.weibo.net.WeiboParameters;

/**
 * 当前微博平台的授权配置（app key、secret、回调地址、授权地址）
 */
public class OAuth2Util {

	private static OAuth2Util instance = null;

	// 当前所用微博平台：sina、qq、wangyi
	private String m_sCurWeibo = "sina";
	private String m_sAppKey;
	private String m_sAppSecret;
	private String m_sCallBackUrl;
	private String m_sAuthorizeUrl;
	/**
	 * Only initSinaData assigns this field; getConfig passes whatever it holds to
	 * ServerConfigInfoHelper.
	 */
	private Context m_oContext;

	private OAuth2Util() {}

	public static synchronized OAuth2Util getInstance() {
		if (instance == null) {
			instance = new OAuth2Util();
		}
		return instance;
	}

	public String getCurWeibo() {
		return m_sCurWeibo;
	}

	public void setCurWeibo(String _curWeibo) {
		m_sCurWeibo = _curWeibo;
	}

	public void initSinaData(Context _context) {
		// Stores the application context rather than the activity, so the long-lived singleton
		// does not keep the activity alive.
		m_oContext = _context.getApplicationContext();
		initData("https://api.weibo.com/oauth2/authorize");
	}

	public void initQqData() {
		initData("https://open.t.qq.com/cgi-bin/oauth2/authorize");
	}

	public void initWangyiData() {
		initData("https://api.t.163.com/oauth2/authorize");
	}

	/**
	 * 应用凭据取自服务器配置（cs.xml 的 wbappkey、wbappsecret、wbcallback）
	 */
	private void initData(String _authorizeUrl) {
		m_sAuthorizeUrl = _authorizeUrl;
		// The same three config keys are read for every platform; only the authorize URL differs.
		m_sAppKey = getConfig(AppConstants.WBAPPKEY);
		m_sAppSecret = getConfig(AppConstants.WBAPPSECRET);
		m_sCallBackUrl = getConfig(AppConstants.WBCALLBACK);
	}

	private String getConfig(String _configName) {
		try {
			return ServerConfigInfoHelper.getConfigInfo(m_oContext, _configName);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getAppKey() {
		return m_sAppKey;
	}

	public String getAppSecret() {
		return m_sAppSecret;
	}

	public String getCallBackUrl() {
		return m_sCallBackUrl;
	}

	public String getAuthorize_Url() {
		return m_sAuthorizeUrl;
	}

	/**
	 * 拼接URL编码后的查询串：key1=value1&key2=value2
	 */
	public static String encodeParameters(WeiboParameters _params) {
		return joinParameters(_params, true);
	}

	/**
	 * 拼接未编码的查询串：key1=value1&key2=value2
	 */
	public static String parametersToString(WeiboParameters _params) {
		return joinParameters(_params, false);
	}

	private static String joinParameters(WeiboParameters _params, boolean _bEncode) {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < _params.size(); i++) {
			String sValue = _params.getValue(i);
			// Pairs with a null value are skipped entirely, so none of the text for that pair
			// appears.
			if (sValue == null) {
				continue;
			}
			// '&' goes only before pairs after the first one written. For example, a=1, b=null and
			// c="x y" encode to "a=1&c=x+y", since URLEncoder turns a space into '+'.
			if (buf.length() > 0) {
				buf.append("&");
			}
			try {
				buf.append(_bEncode ? URLEncoder.encode(_params.getKey(i), "UTF-8") : _params.getKey(i)).append("=")
						.append(_bEncode ? URLEncoder.encode(sValue, "UTF-8") : sValue);
			} catch (UnsupportedEncodingException e) {
			}
		}
		return buf.toString();
	}
}
