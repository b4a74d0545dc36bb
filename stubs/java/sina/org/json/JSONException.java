// 新浪微博 SDK（sina.org.json）的替身：异常类，不联网。
package sina.org.json;

public class JSONException extends Exception {

	public JSONException(Throwable _cause) {
		super(_cause.getMessage(), _cause);
	}
}
