/*
 * Process-wide singleton that loads a stored access token and expiry from SharedPreferences. It
 * hands out a Sina CMyWeibo client only while that token is bound and unexpired. tokenIsValidate
 * checks the cached fields and reloads them from preferences once before giving up, so a token
 * saved after construction is still picked up. getCMyWeiboInstance calls it first, then builds the
 * client from the cached fields.
 */
package com.calbedor.weibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbedor.jiangmen.manage.ServerConfigInfoHelper;
import com.calbedor.oauth.OAuth2AccessToken;
import com.calbedor.oauth.OAuth2Util;
import com.calbedor.util.StringHelper;

public class CMyWeiboHelper {
	private Context m_oContext;
	private String m_sWeiboType;
	private String m_sOfficeUid;
	private String m_sToken;
	private String m_sExpire;
	private String m_sUid;
	private boolean bAccountBinded = false;

	private static CMyWeiboHelper instance;

	private CMyWeiboHelper(Context _context) {
		m_oContext = _context;
		try {
			m_sWeiboType = ServerConfigInfoHelper.getConfigInfo(_context, "wbtype");
			m_sOfficeUid = ServerConfigInfoHelper.getConfigInfo(_context, "wouid");
			m_sWeiboType="sina";
			initTokenInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public CMyWeibo getCMyWeiboInstance() {
		//如果token失效直接返回null
		if (!tokenIsValidate()||StringHelper.isEmpty(m_sWeiboType)||StringHelper.isEmpty(m_sToken)) {
			return null;
		}
		if ("sina".equalsIgnoreCase(m_sWeiboType)) {
			return getSinaWeibo();
		}
		return null;
	}

	private CMyWeibo getSinaWeibo() {
		OAuth2Util util = OAuth2Util.getInstance(); 
		util.initSinaData(m_oContext);
		return new SinaWeibo(m_oContext, util.getAppKey(), util.getAppSecret(), m_sToken, m_sExpire, m_sUid, m_sOfficeUid);
	}

	/**
	 * The Context from the first call is kept for the life of the process; later contexts are
	 * ignored.
	 */
	public static synchronized CMyWeiboHelper getInstance(Context _context) {
		if (instance == null) {
			instance = new CMyWeiboHelper(_context);
		}
		return instance;
	}

	private void initTokenInfo() {
		SharedPreferences settings = null;
		String accessToken = null;
		long expires_in = 0;
		// 初始化当前的微博类型
		if (m_sWeiboType.equals("sina")) {
			settings = m_oContext.getSharedPreferences("sina", Context.MODE_PRIVATE);
		}

		if (settings != null) {
			accessToken = settings.getString("access_token", "");
			expires_in = settings.getLong("expires_in", 0);
			// On a missing or expired token only the bound flag is cleared. The old token fields
			// stay, but checkToken then fails.
			if (!StringHelper.isEmpty(accessToken) && !OAuth2AccessToken.isExpires(expires_in)) {
				this.m_sToken = accessToken;
				this.m_sExpire = Long.toString(expires_in);
				this.bAccountBinded = true;
			} else {
				this.bAccountBinded = false;
			}
		} else {
			this.bAccountBinded = false;
		}
	}

	public boolean tokenIsValidate() {
		OAuth2Util.getInstance().setCurWeibo(m_sWeiboType);
		// 1.判断令牌是否失效
		boolean rel = checkToken();
		if (!rel) {
			// 2.再次判断是否失效
			initTokenInfo();
			rel = checkToken();
		}
		return rel;
	}

	private boolean checkToken() {
		if (bAccountBinded && (!StringHelper.isEmpty(m_sToken)) && (!StringHelper.isEmpty(m_sExpire))) {
			long curr = System.currentTimeMillis();
			// m_sExpire holds epoch milliseconds, written only via Long.toString in initTokenInfo.
			long expire = Long.parseLong(m_sExpire);
			if (expire > curr) {
				return true;
			}
		}
		return false;
	}
}
