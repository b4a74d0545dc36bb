// 网易微博 SDK（t4j）的替身：异常类，不联网。
package t4j;

public class TBlogException extends Exception {

	public TBlogException(String _message) {
		super(_message);
	}
}
