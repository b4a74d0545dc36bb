/*
 * Plain data holder for one microblog post, filled in through setters; only some fields have
 * getters. A post can point to its author and to a reposted post, and isRetweet tells the two
 * kinds of post apart by whether that reposted post is set.
 */
package com.calbedor.weibo;

import java.util.Date;

/**
 * 一条微博（SinaWeibo 填充，OfficialweiboList 显示）
 */
public class CMyStatus {
	private long m_nId;
	private String m_sText;
	private String m_sSource;
	private Date m_oCreatedAt;
	/**
	 * The reply ids are primitives and read 0 until set.
	 */
	private long m_nInReplyToStatusId;
	private long m_nInReplyToUserId;
	private String m_sInReplyToScreenName;
	private boolean m_bFavorited;
	private String m_sThumbnail_pic;
	private String m_sBmiddle_pic;
	private String m_sOriginal_pic;
	private String m_sMid;
	/**
	 * Latitude and longitude are primitives too, so they read 0.0 until set, and no getter exposes
	 * them.
	 */
	private double m_dLatitude;
	private double m_dLongitude;
	private CMyUser m_oUser;
	// 转发的原微博
	private CMyStatus m_oRetweeted_status;

	public long getId() {
		return m_nId;
	}

	public void setId(long _id) {
		m_nId = _id;
	}

	public String getText() {
		return m_sText;
	}

	public void setText(String _text) {
		m_sText = _text;
	}

	public void setSource(String _source) {
		m_sSource = _source;
	}

	public Date getCreatedAt() {
		return m_oCreatedAt;
	}

	public void setCreatedAt(Date _createdAt) {
		m_oCreatedAt = _createdAt;
	}

	public void setInReplyToStatusId(long _id) {
		m_nInReplyToStatusId = _id;
	}

	public void setInReplyToUserId(long _id) {
		m_nInReplyToUserId = _id;
	}

	public void setInReplyToScreenName(String _name) {
		m_sInReplyToScreenName = _name;
	}

	public void setFavorited(boolean _favorited) {
		m_bFavorited = _favorited;
	}

	public String getThumbnail_pic() {
		return m_sThumbnail_pic;
	}

	public void setThumbnail_pic(String _pic) {
		m_sThumbnail_pic = _pic;
	}

	public String getBmiddle_pic() {
		return m_sBmiddle_pic;
	}

	public void setBmiddle_pic(String _pic) {
		m_sBmiddle_pic = _pic;
	}

	public String getOriginal_pic() {
		return m_sOriginal_pic;
	}

	public void setOriginal_pic(String _pic) {
		m_sOriginal_pic = _pic;
	}

	public void setMid(String _mid) {
		m_sMid = _mid;
	}

	public void setLatitude(double _latitude) {
		m_dLatitude = _latitude;
	}

	public void setLongitude(double _longitude) {
		m_dLongitude = _longitude;
	}

	public CMyUser getUser() {
		return m_oUser;
	}

	public void setUser(CMyUser _user) {
		m_oUser = _user;
	}

	public CMyStatus getRetweeted_status() {
		return m_oRetweeted_status;
	}

	public void setRetweeted_status(CMyStatus _status) {
		m_oRetweeted_status = _status;
	}

	/**
	 * A repost is recognized only by a non-null reposted post; that nested object holds the
	 * original post's own text, author and pictures.
	 */
	public boolean isRetweet() {
		return m_oRetweeted_status != null;
	}
}
