// 网易微博 SDK（t4j）的替身：不联网。
// updateStatus 返回带原文的 Status；verifyCredentials 返回名字由 access token 算出的 User；
// 没有 access token 时两者都抛 TBlogException。
package t4j;

import t4j.data.Status;
import t4j.data.User;

public class TBlog {
	private String m_sAccessToken;

	public TBlog(OAuthVersion _version) {
	}

	public void setOAuth2AccessToken(String _accessToken) {
		m_sAccessToken = _accessToken;
	}

	public Status updateStatus(String _status) throws TBlogException {
		checkToken();
		return new Status(_status);
	}

	public User verifyCredentials() throws TBlogException {
		checkToken();
		// 用户名取 access token 哈希的 16 进制写法
		return new User(Integer.toHexString(m_sAccessToken.hashCode()));
	}

	private void checkToken() throws TBlogException {
		if (m_sAccessToken == null || m_sAccessToken.length() == 0) {
			throw new TBlogException("access_token missing");
		}
	}
}
