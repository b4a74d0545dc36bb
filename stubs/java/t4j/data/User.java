// 网易微博 SDK（t4j.data）的替身：用户，不联网。
package t4j.data;

public class User {
	private String m_sName;

	public User(String _name) {
		m_sName = _name;
	}

	public String getName() {
		return m_sName;
	}
}
