// 新浪微博 SDK（sina.com.weibo.net）的替身：不联网，只在内存里工作。
// 发出的微博（update 或 request 到 statuses/update）进入一条内存时间线，
// getUserTimeline 按页（每页 20 条，最新在前）以 JSON 返回；short_url/shorten 由长链接算出短链接；
// 没有 access token 的调用返回错误 JSON（error、error_code、request），getUserScreenName 则抛 WeiboException。
package sina.com.weibo.net;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Weibo {
	private static final int PAGE_SIZE = 20;
	private static final String SHORT_URL_BASE = "http://t.cn/";
	private static final String DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private static Weibo instance;
	private AccessToken m_oToken;
	// 内存时间线：{ id, text, source, created_at(毫秒) }，按发出顺序
	private final List<Object[]> m_oTimeline = new ArrayList<Object[]>();

	private Weibo() {
	}

	public static synchronized Weibo getInstance() {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	public void setAccessToken(AccessToken _token) {
		m_oToken = _token;
	}

	public String update(Context _context, String _status) throws WeiboException {
		return post(_context, currentToken(), _status);
	}

	/**
	 * Answers only statuses/update and short_url/shorten, from memory, and gives any other URL an
	 * error JSON with code 10014, while the SDK sends any URL to the server.
	 */
	public String request(Context _context, String _url, WeiboParameters _params,
			String _httpMethod, AccessToken _token) throws WeiboException {
		String token = _token != null ? _token.getToken() : _params.getValue("access_token");
		if (isEmpty(token)) {
			token = currentToken();
		}
		if (_url.contains("statuses/update")) {
			return post(_context, token, _params.getValue("status"));
		}
		if (isEmpty(token)) {
			return error(_url, "21301", "access_token missing");
		}
		if (_url.contains("short_url/shorten")) {
			return shorten(_params.getValue("url_long"));
		}
		return error(_url, "10014", "request not supported");
	}

	public String getUserTimeline(Context _context, int _page, String _uid) throws WeiboException {
		String sUrl = "statuses/user_timeline";
		if (isEmpty(currentToken())) {
			return error(sUrl, "21301", "access_token missing");
		}
		try {
			JSONObject user = user(_uid);
			JSONArray list = new JSONArray();
			synchronized (m_oTimeline) {
				int total = m_oTimeline.size();
				int start = total - Math.max(_page, 1) * PAGE_SIZE + PAGE_SIZE;
				for (int i = start - 1; i >= 0 && i >= start - PAGE_SIZE; i--) {
					Object[] s = m_oTimeline.get(i);
					list.put(status(s, user));
				}
			}
			JSONObject rlt = new JSONObject();
			rlt.put("statuses", list);
			return rlt.toString();
		} catch (JSONException e) {
			throw new WeiboException(e);
		}
	}

	public String getUserScreenName(Context _context, String _token, String _uid)
			throws WeiboException, sina.org.json.JSONException {
		if (isEmpty(_token)) {
			throw new WeiboException(error("users/show", "21301", "access_token missing"));
		}
		return screenName(_uid);
	}

	private String currentToken() {
		return m_oToken == null ? null : m_oToken.getToken();
	}

	private String post(Context _context, String _token, String _text) throws WeiboException {
		String sUrl = "statuses/update";
		if (isEmpty(_token)) {
			return error(sUrl, "21301", "access_token missing");
		}
		Object[] s;
		synchronized (m_oTimeline) {
			s = new Object[] { Long.valueOf(m_oTimeline.size() + 1), _text,
					_context == null ? "" : _context.getPackageName(),
					Long.valueOf(System.currentTimeMillis()) };
			m_oTimeline.add(s);
		}
		try {
			return status(s, null).toString();
		} catch (JSONException e) {
			throw new WeiboException(e);
		}
	}

	private String shorten(String _long) throws WeiboException {
		try {
			JSONObject url = new JSONObject();
			url.put("url_long", _long == null ? "" : _long);
			url.put("result", !isEmpty(_long));
			if (!isEmpty(_long)) {
				// 短码取长链接 CRC32 的 62 进制写法
				CRC32 crc = new CRC32();
				crc.update(_long.getBytes("UTF-8"));
				long n = crc.getValue();
				StringBuilder code = new StringBuilder();
				do {
					code.insert(0, DIGITS.charAt((int) (n % 62)));
					n /= 62;
				} while (n > 0);
				url.put("url_short", SHORT_URL_BASE + code);
			}
			JSONObject rlt = new JSONObject();
			rlt.put("urls", new JSONArray().put(url));
			return rlt.toString();
		} catch (Exception e) {
			throw new WeiboException(e);
		}
	}

	private static String screenName(String _uid) {
		return _uid == null ? "" : _uid;
	}

	private static JSONObject user(String _uid) throws JSONException {
		long id = 0;
		try {
			id = Long.parseLong(_uid);
		} catch (NumberFormatException e) {
		}
		JSONObject u = new JSONObject();
		u.put("id", id);
		u.put("name", screenName(_uid));
		u.put("screen_name", screenName(_uid));
		u.put("location", "");
		u.put("description", "");
		u.put("allow_all_act_msg", false);
		u.put("city", 0);
		u.put("created_at", "");
		u.put("favourites_count", 0);
		u.put("followers_count", 0);
		u.put("friends_count", 0);
		u.put("profile_image_url", "http://localhost/" + id + ".png");
		u.put("domain", "");
		u.put("url", "");
		u.put("verified", false);
		return u;
	}

	private static JSONObject status(Object[] _s, JSONObject _user) throws JSONException {
		SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		JSONObject o = new JSONObject();
		o.put("id", _s[0]);
		o.put("mid", String.valueOf(_s[0]));
		o.put("text", _s[1]);
		o.put("source", _s[2]);
		o.put("created_at", f.format(new Date((Long) _s[3])));
		o.put("in_reply_to_status_id", "");
		o.put("in_reply_to_user_id", "");
		o.put("in_reply_to_screen_name", "");
		o.put("favorited", false);
		o.put("thumbnail_pic", "");
		o.put("bmiddle_pic", "");
		o.put("original_pic", "");
		o.put("geo", JSONObject.NULL);
		if (_user != null) {
			o.put("user", _user);
		}
		return o;
	}

	private static String error(String _request, String _code, String _error) {
		try {
			JSONObject o = new JSONObject();
			o.put("request", _request);
			o.put("error_code", _code);
			o.put("error", _error);
			return o.toString();
		} catch (JSONException e) {
			return "";
		}
	}

	private static boolean isEmpty(String _s) {
		return _s == null || _s.length() == 0;
	}
}
