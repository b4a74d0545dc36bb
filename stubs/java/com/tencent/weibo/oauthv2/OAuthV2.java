// 腾讯微博 SDK（com.tencent.weibo.oauthv2）的替身：只保存授权数据，不联网。
package com.tencent.weibo.oauthv2;

public class OAuthV2 {
	private String m_sAccessToken;
	private String m_sOpenid;
	private String m_sOpenkey;
	private String m_sClientId;

	public String getAccessToken() {
		return m_sAccessToken;
	}

	public void setAccessToken(String _accessToken) {
		m_sAccessToken = _accessToken;
	}

	public String getOpenid() {
		return m_sOpenid;
	}

	public void setOpenid(String _openid) {
		m_sOpenid = _openid;
	}

	/**
	 * Stored but never readable here; the SDK's OAuthV2 has getters for these.
	 */
	public void setOpenkey(String _openkey) {
		m_sOpenkey = _openkey;
	}

	public void setClientId(String _clientId) {
		m_sClientId = _clientId;
	}
}
