/*
 * Implements CMyWeibo with the Sina SDK. The constructor keeps the token, the expiry (epoch
 * milliseconds parsed from text) and the ouid account id, and sets the token on the object
 * Weibo.getInstance returns. getUserTimeline requests one page of the ouid account's timeline only
 * while the token is non-empty and unexpired. It then turns the response's "statuses" array into
 * CMyStatus objects with nested user, retweet and coordinate data. Dates are parsed in English
 * with formatters cached per pattern.
 */
package com.calbedor.weibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbedor.util.CMyLog;
import com.calbedor.util.StringHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import sina.com.weibo.net.AccessToken;
import sina.com.weibo.net.Weibo;
import sina.com.weibo.net.WeiboException;
import sina.org.json.JSONArray;
import sina.org.json.JSONException;
import sina.org.json.JSONObject;

public class SinaWeibo implements  CMyWeibo{
	private String TAG = "SinaWeibo";
	private Weibo sinaWeibo;
	private Context mContext;
	private String accessToken = null;
	private long expires = 0;
	private String uid; 
	private String ouid;
	/**
	 * Formatters are cached per pattern and shared by all instances. Each parse locks on its
	 * formatter because SimpleDateFormat is not thread-safe.
	 */
	private static Map<String, SimpleDateFormat> formatMap = new HashMap<String, SimpleDateFormat>();
	private String  officalWeibo = "officialweibosina";
	private String accessTokenField = "token";
	private String expiresField = "expires";
	
	public SinaWeibo(Context context, String appkey, String appkeySecret, String token, String expire, String _uid, String _ouid){
		CMyLog.e(TAG, "token:"+(StringHelper.isEmpty(token)?"":"***")+";expire:"+expire+" ;uid:"+_uid+";ouid:"+_ouid);
		mContext = context;
		sinaWeibo = Weibo.getInstance();
		
		accessToken = token;
		// An empty expiry becomes 0, which isValid always rejects, so no request is made.
		expires = StringHelper.isEmpty(expire)?0:Long.parseLong(expire);
		uid = _uid;
		ouid = StringHelper.isEmpty(_ouid)?"":_ouid;
		sinaWeibo.setAccessToken(new AccessToken(accessToken, ""));
	}
	
	@Override
	public List<CMyStatus> getUserTimeline(int page) {
		String rlt = null;
		// Starts empty, so callers get an empty list, never null, when the token is invalid or a
		// WeiboException or MalformedURLException is caught.
		List<CMyStatus> data=new ArrayList<CMyStatus>();
		try {
			if(isValid(accessToken, expires)){
				rlt = sinaWeibo.getUserTimeline(mContext, page, ouid);
				CMyLog.e(TAG, rlt);
				data = constructStatuses4SinaWeibo(rlt);
			}
		} catch (WeiboException e) {
			e.printStackTrace();
		}catch(MalformedURLException e){
			e.printStackTrace();
		}
		CMyLog.e(TAG, "data length:"+data.size());
		return data;
	}

	private List<CMyStatus> constructStatuses4SinaWeibo(String res) throws WeiboException, MalformedURLException {
		try {
			JSONObject json = new JSONObject(res);
			JSONArray list = json.getJSONArray("statuses");
			List<CMyStatus> statuses;
			if(list == null)
				statuses = new ArrayList<CMyStatus>();
			else{
				int size = list.length();
				statuses = new ArrayList<CMyStatus>(size);
				for (int i = 0; i < size; i++) {
					statuses.add(createCMyStatus(list.getJSONObject(i)));
				}
			}
			return statuses;
		} catch (JSONException jsone) {
			// JSON errors are rethrown as WeiboException, so the catch in getUserTimeline turns a
			// malformed page into an empty list.
			throw new WeiboException(jsone);
		} catch (WeiboException te) {
			throw te;
		}
	}

	private CMyStatus createCMyStatus(JSONObject json) 
			throws WeiboException, JSONException, MalformedURLException {
		CMyStatus status = new CMyStatus();
		status.setId(json.getLong("id"));
		status.setText(json.getString("text"));
		status.setSource(json.getString("source"));
		// The pattern matches text such as "Tue May 31 17:46:55 +0800 2011"; the offset in the
		// text sets the instant.
		status.setCreatedAt(parseDate(json.getString("created_at"), "EEE MMM dd HH:mm:ss z yyyy"));
		status.setInReplyToStatusId(getLong("in_reply_to_status_id", json));
		status.setInReplyToUserId(getLong("in_reply_to_user_id", json));
		status.setFavorited(getBoolean("favorited", json));
		status.setThumbnail_pic(json.getString("thumbnail_pic"));
		status.setBmiddle_pic(json.getString("bmiddle_pic"));
		status.setOriginal_pic(json.getString("original_pic"));
		if (!json.isNull("user")) {
			CMyUser user = new CMyUser();
			JSONObject jsonUser = json.getJSONObject("user");
			user.setId(jsonUser.getLong("id"));
			user.setName(jsonUser.getString("name"));
			user.setScreenName(jsonUser.getString("screen_name"));
			user.setLocation(jsonUser.getString("location"));
			user.setDescription(jsonUser.getString("description"));
			user.setAllowAllActMsg(jsonUser.getBoolean("allow_all_act_msg"));
			user.setCity(jsonUser.getInt("city"));
			user.setCreatedAt(parseDate(jsonUser.getString("created_at"), "EEE MMM dd HH:mm:ss z yyyy"));
			user.setFavouritesCount(jsonUser.getInt("favourites_count"));
			user.setFollowersCount(jsonUser.getInt("followers_count"));
			user.setFriendsCount(jsonUser.getInt("friends_count"));
			// A profile_image_url that is not a valid URL throws MalformedURLException, which
			// discards the whole page, not just this status.
			user.setProfileImageUrl(new URL(jsonUser.getString("profile_image_url")));
			user.setUserDomain(jsonUser.getString("domain"));
			user.setUrl(jsonUser.getString("url"));
			user.setVerified(getBoolean("verified", jsonUser));
			status.setUser(user);
		}
		status.setInReplyToScreenName(json.getString("in_reply_to_screen_name"));
		// Retweeted statuses are parsed recursively with the same rules.
		if (!json.isNull("retweeted_status")) {
			status.setRetweeted_status(createCMyStatus(json.getJSONObject("retweeted_status")));
		}
		status.setMid(json.getString("mid"));
		// The geo field may be the literal text "null"; only other non-empty text is parsed for
		// coordinates.
		String geo = json.getString("geo");
		if(geo != null && !"".equals(geo) && !"null".equals(geo))
			getGeoInfo(geo, status);
		return status;
	}

	/**
	 * For {"type":"Point","coordinates":[39.9,116.4]} this sets latitude 39.9 and longitude 116.4.
	 * Letters, quotes and brackets are skipped, and the comma after "Point" is ignored because
	 * nothing was collected yet.
	 */
	private void getGeoInfo(String geo, CMyStatus status) {
		StringBuffer value = new StringBuffer();
		// collect minus signs, digits and dots; a comma ends the latitude part
		char[] geoChar = geo.toCharArray();
		for (char c : geoChar) {
			if (c > 44 && c < 58) {
				value.append(c);
			}
			if (c == 44 && value.length() > 0) {
				status.setLatitude(Double.parseDouble(value.toString()));
				value.delete(0, value.length());
			}
		}
		if (value.length() > 0)
			status.setLongitude(Double.parseDouble(value.toString()));
	}
	
	/**
	 * Null or empty text yields null; text not matching the pattern raises WeiboException.
	 */
	public static Date parseDate(String str, String format)
			throws WeiboException {
		Date date = null;
		if(str != null && !"".equals(str)){
			SimpleDateFormat sdf = formatMap.get(format);
			if(sdf == null){
				sdf = new SimpleDateFormat(format, Locale.ENGLISH);
				sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
				formatMap.put(format, sdf);
			}
			try {
				synchronized(sdf){
					date = sdf.parse(str);
				}
			} catch (ParseException pe) {
				throw new WeiboException("Unexpected format("
						+ str + ") returned from sina.com.cn");
			}
		}else{
			return null;
		}
		return date;
	}
	
	/**
	 * Empty text or the literal "null" yields -1; other non-numeric text throws
	 * NumberFormatException.
	 */
	public static long getLong(String name, JSONObject json) throws JSONException {
		String str = json.getString(name);
		if(str != null && !"".equals(str) && !"null".equals(str))
			return Long.parseLong(str);
		else
			return -1;
	}

	/**
	 * Boolean.valueOf is true only for "true" in any letter case; empty or "null" text gives
	 * false.
	 */
	public static boolean getBoolean(String name, JSONObject json) throws JSONException {
		String str = json.getString(name);
		if(str != null && !"".equals(str) && !"null".equals(str))
			return Boolean.valueOf(str);
		else
			return false;
	}

	
	/**
	 * Reads token and expiry from the "officialweibosina" preferences into the instance fields,
	 * defaulting to empty and 0.
	 */
	private void initAccessTokenFromLocal (Context _context) {
		SharedPreferences setting = _context.getSharedPreferences(officalWeibo, Context.MODE_PRIVATE);
		accessToken = setting.getString(accessTokenField, "");
		expires = setting. getLong(expiresField, 0L);
	}
	
	/**
	 * expires is compared as epoch milliseconds against the current clock.
	 */
	private boolean isValid(String token, long expires) {
		if(!StringHelper.isEmpty(token)){
			long curr = System.currentTimeMillis();
			if(expires > curr){
				return true;
			}
		}
		return false;
	}
	
	private void saveToken (Context context, String token, long expires) {
		SharedPreferences setting = context.getSharedPreferences(officalWeibo, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString(accessTokenField, accessToken);
		editor.putLong(expiresField, expires);
		editor.commit();
	}
}
