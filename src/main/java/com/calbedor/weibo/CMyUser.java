/*
 * Plain data holder for the author of a post, filled in through setters. Only the screen name and
 * the profile image URL can be read back; every other field has only a setter.
 */
package com.calbedor.weibo;

import java.net.URL;
import java.util.Date;

/**
 * 微博用户（CMyStatus 的作者）
 */
public class CMyUser {
	private long m_nId;
	private String m_sName;
	private String m_sScreenName;
	private String m_sLocation;
	private String m_sDescription;
	private boolean m_bAllowAllActMsg;
	/**
	 * The city is stored as a number, not as a name.
	 */
	private int m_nCity;
	private Date m_oCreatedAt;
	/**
	 * The count fields are ints and read 0 until set.
	 */
	private int m_nFavouritesCount;
	private int m_nFollowersCount;
	private int m_nFriendsCount;
	/**
	 * Held as a URL object rather than as text, so whoever fills it must already have parsed the
	 * address.
	 */
	private URL m_oProfileImageUrl;
	private String m_sUserDomain;
	private String m_sUrl;
	private boolean m_bVerified;

	public void setId(long _id) {
		m_nId = _id;
	}

	public void setName(String _name) {
		m_sName = _name;
	}

	public String getScreenName() {
		return m_sScreenName;
	}

	public void setScreenName(String _screenName) {
		m_sScreenName = _screenName;
	}

	public void setLocation(String _location) {
		m_sLocation = _location;
	}

	public void setDescription(String _description) {
		m_sDescription = _description;
	}

	public void setAllowAllActMsg(boolean _allow) {
		m_bAllowAllActMsg = _allow;
	}

	public void setCity(int _city) {
		m_nCity = _city;
	}

	public void setCreatedAt(Date _createdAt) {
		m_oCreatedAt = _createdAt;
	}

	public void setFavouritesCount(int _count) {
		m_nFavouritesCount = _count;
	}

	public void setFollowersCount(int _count) {
		m_nFollowersCount = _count;
	}

	public void setFriendsCount(int _count) {
		m_nFriendsCount = _count;
	}

	public URL getProfileImageUrl() {
		return m_oProfileImageUrl;
	}

	public void setProfileImageUrl(URL _url) {
		m_oProfileImageUrl = _url;
	}

	public void setUserDomain(String _domain) {
		m_sUserDomain = _domain;
	}

	public void setUrl(String _url) {
		m_sUrl = _url;
	}

	public void setVerified(boolean _verified) {
		m_bVerified = _verified;
	}
}
