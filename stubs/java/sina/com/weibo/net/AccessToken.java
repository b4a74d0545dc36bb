// 新浪微博 SDK（sina.com.weibo.net）的替身：访问令牌，不联网。
package sina.com.weibo.net;

public class AccessToken {
	private String m_sToken;

	// 第二个参数是 OAuth1 的 secret，OAuth2 不用
	public AccessToken(String _token, String _secret) {
		// The secret is dropped, unlike in the SDK.
		m_sToken = _token;
	}

	public String getToken() {
		return m_sToken;
	}
}
