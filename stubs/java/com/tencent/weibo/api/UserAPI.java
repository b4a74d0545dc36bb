// 腾讯微博 SDK（com.tencent.weibo.api）的替身：不联网。
// info 回答 {"ret":0,"msg":"ok","data":{"openid":..,"name":..,"nick":..}}，name 与 nick 取自授权数据里的 openid；
// 没有 access token 时回答 {"ret":3,"msg":"access_token missing","errcode":..}，不带 data。
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

import org.json.JSONObject;

public class UserAPI {

	// 参数是 OAuth 版本，替身不区分
	public UserAPI(String _oauthVersion) {
	}

	public String info(OAuthV2 _oauth, String _format) throws Exception {
		String token = _oauth.getAccessToken();
		if (token == null || token.length() == 0) {
			return new JSONObject().put("ret", 3).put("errcode", 1)
					.put("msg", "access_token missing").toString();
		}
		String openid = _oauth.getOpenid() == null ? "" : _oauth.getOpenid();
		JSONObject data = new JSONObject().put("openid", openid)
				.put("name", openid).put("nick", openid);
		return new JSONObject().put("ret", 0).put("errcode", 0).put("msg", "ok")
				.put("data", data).toString();
	}

	/**
	 * Does nothing here, while the SDK's version shuts down its HTTP connection.
	 */
	public void shutdownConnection() {
	}
}
