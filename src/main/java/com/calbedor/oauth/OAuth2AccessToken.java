/*
 * Holds the current OAuth 2 credentials in one process-wide instance: access token, expiry
 * deadline, refresh token, and the optional openid, openkey and uid. The string constants are the
 * keys OAuth2 reads from the authorization response bundle. Expiry is kept as an absolute
 * epoch-millisecond time, and isExpires compares such a deadline against the current clock.
 */
package com.calbedor.oauth;

/**
 * Token管理
 */
public class OAuth2AccessToken {
    
	// token的key
    public final static String ACCESSTOKEN = "access_token";
    
    // token的过期时间的key
    public final static String EXPIRESIN = "expires_in";
    
    // refresh_token
    public final static String REFRESHTOKEN = "refresh_token";
    
    // openid
    public final static String OPENID = "openid";
    
    // openkey
    public final static String OPENKEY = "openkey";
    
    // uid
    public final static String UID = "uid";

    // 访问Token
    private String sAccessToken;
    
    // Token的过期时间
    private long mExpiresIn = 0;
    
    private String refresh_token;
    
    private String openId;
    
    private String openKey;
    
    private String uid;
    
    private OAuth2AccessToken() {}
    
    public String getAccessToken() {
        return this.sAccessToken;
    }
    
    public void setAccessToken(String sAccessToken) {
        this.sAccessToken = sAccessToken;
    }
    
    /**
     * Returns an absolute deadline in epoch milliseconds, or 0 when no expiry has been set.
     */
    public long getExpiresIn() {
        return this.mExpiresIn;
    }
    
    public void setExpiresIn(long expiresIn) {
        this.mExpiresIn = expiresIn;
    }
    
    /**
     * Turns a lifetime in seconds into an absolute deadline: "3600" at time T stores T +
     * 3,600,000. Null or "0" leaves the current value unchanged, and a non-numeric string throws
     * NumberFormatException. Multiplying by 1000L keeps the arithmetic in long.
     */
    public void setExpiresIn(String expiresIn) {
    	if (expiresIn != null && !expiresIn.equals("0")) {
    		setExpiresIn(System.currentTimeMillis() + Integer.parseInt(expiresIn) * 1000L);
    	}
    }

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}
	
	public String getUid() {
        return uid;
    }
    
    public void setUid(String uid) {
        this.uid = uid;
    }
	
	public String getOpenKey() {
		return openKey;
	}

	public void setOpenKey(String openKey) {
		this.openKey = openKey;
	}

	/**
	 * Resets all six fields to their unset state; OAuth2 calls this before storing a new response.
	 */
	public void clear() {
        this.sAccessToken = null;
        this.mExpiresIn = 0;
        this.refresh_token = null;
        this.openId = null;
        this.openKey = null;
        this.uid = null;
    }
	
	/**
	 * 单例模式token
	 */
    private static OAuth2AccessToken instance = null;
    /**
     * Lazily creates the shared instance; synchronized so concurrent first calls cannot create
     * two.
     */
    public static synchronized OAuth2AccessToken getInstance() {
        if (instance == null) {
            instance = new OAuth2AccessToken();
        }
        return instance;
    }
    
    /**
     * 判断Token是否过期（剩余不足10秒即视为过期）
     * @return true：过期；false：没过期。
     */
    public static boolean isExpires(long expires_in) {
        // Takes a deadline such as getInstance().getExpiresIn() and reports expiry once fewer than
        // 10,000 ms remain. An unset deadline of 0 gives a negative difference, so it counts as
        // expired.
        long curr = System.currentTimeMillis(); 
        return (expires_in - curr) < (10 * 1000);
    }
}
