// 腾讯微博 SDK（com.tencent.weibo.api）的替身：不联网。
// add 在内存里记下微博，回答 {"ret":0,"msg":"ok","errcode":0,"data":{"id":..,"time":..}}；
// 没有 access token 时回答 {"ret":3,"msg":"access_token missing","errcode":..}。
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TAPI {
	private static final List<String> m_oPosted = new ArrayList<String>();

	// 参数是 OAuth 版本，替身不区分
	public TAPI(String _oauthVersion) {
	}

	public String add(OAuthV2 _oauth, String _format, String _content, String _clientip) throws Exception {
		String token = _oauth.getAccessToken();
		if (token == null || token.length() == 0) {
			return new JSONObject().put("ret", 3).put("errcode", 1)
					.put("msg", "access_token missing").toString();
		}
		int id;
		synchronized (m_oPosted) {
			m_oPosted.add(_content);
			id = m_oPosted.size();
		}
		JSONObject data = new JSONObject().put("id", String.valueOf(id))
				.put("time", System.currentTimeMillis() / 1000);
		return new JSONObject().put("ret", 0).put("errcode", 0).put("msg", "ok")
				.put("data", data).toString();
	}

	/**
	 * Does nothing here; in the SDK it shuts down the HTTP connection the API object holds.
	 */
	public void shutdownConnection() {
	}
}
