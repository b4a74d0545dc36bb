// 新浪微博 SDK（sina.com.weibo.net）的替身：异常类，不联网。
package sina.com.weibo.net;

public class WeiboException extends Exception {

	public WeiboException(String _message) {
		super(_message);
	}

	public WeiboException(Exception _cause) {
		super(_cause.getMessage(), _cause);
	}
}
