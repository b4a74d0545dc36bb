// 新浪微博 SDK（sina.org.json）的替身：薄包装，工作交给 Android 的 org.json，不联网。
package sina.org.json;

public class JSONObject {
	private org.json.JSONObject m_oJson;

	public JSONObject(String _source) throws JSONException {
		try {
			m_oJson = new org.json.JSONObject(_source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	JSONObject(org.json.JSONObject _json) {
		m_oJson = _json;
	}

	public boolean isNull(String _name) {
		return m_oJson.isNull(_name);
	}

	public String getString(String _name) throws JSONException {
		try {
			return m_oJson.getString(_name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public long getLong(String _name) throws JSONException {
		try {
			return m_oJson.getLong(_name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public int getInt(String _name) throws JSONException {
		try {
			return m_oJson.getInt(_name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public boolean getBoolean(String _name) throws JSONException {
		try {
			return m_oJson.getBoolean(_name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public JSONObject getJSONObject(String _name) throws JSONException {
		try {
			return new JSONObject(m_oJson.getJSONObject(_name));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public JSONArray getJSONArray(String _name) throws JSONException {
		try {
			return new JSONArray(m_oJson.getJSONArray(_name));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}
}
