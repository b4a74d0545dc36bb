// 网易微博 SDK（t4j.data）的替身：一条微博，不联网。
package t4j.data;

public class Status {
	private String m_sText;

	public Status(String _text) {
		m_sText = _text;
	}

	public String getText() {
		return m_sText;
	}
}
