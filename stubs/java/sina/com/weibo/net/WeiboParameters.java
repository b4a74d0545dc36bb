// 新浪微博 SDK（sina.com.weibo.net）的替身：有序的请求参数表，不联网。
package sina.com.weibo.net;

import java.util.ArrayList;
import java.util.List;

public class WeiboParameters {
	private List<String> m_oKeys = new ArrayList<String>();
	private List<String> m_oValues = new ArrayList<String>();

	public void add(String _key, String _value) {
		m_oKeys.add(_key);
		m_oValues.add(_value);
	}

	public int size() {
		return m_oKeys.size();
	}

	public String getKey(int _index) {
		return m_oKeys.get(_index);
	}

	public String getValue(int _index) {
		return m_oValues.get(_index);
	}

	public String getValue(String _key) {
		int i = m_oKeys.indexOf(_key);
		return i < 0 ? null : m_oValues.get(i);
	}
}
