// 新浪微博 SDK（sina.org.json）的替身：薄包装，工作交给 Android 的 org.json，不联网。
package sina.org.json;

public class JSONArray {
	private org.json.JSONArray m_oJson;

	JSONArray(org.json.JSONArray _json) {
		m_oJson = _json;
	}

	public int length() {
		return m_oJson.length();
	}

	public JSONObject getJSONObject(int _index) throws JSONException {
		try {
			return new JSONObject(m_oJson.getJSONObject(_index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}
}
