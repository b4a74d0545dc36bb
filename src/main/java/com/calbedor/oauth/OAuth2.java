/*
 * Holds one shared helper that stores an OAuth 2 authorization response into the OAuth2AccessToken
 * singleton and builds the authorization URL for the provider currently selected in OAuth2Util.
 * The URL asks for response_type=token, so under OAuth 2's implicit flow the token is returned
 * directly in the redirect instead of through a code exchange.
 */
package com.calbedor.oauth;

import android.os.Bundle;

import com.calbedor.util.StringHelper;

import sina.com.weibo.net.WeiboParameters;

/**
 * 获取Token
 */
public class OAuth2 {
	
    private OAuth2() {}
    
    private static OAuth2 instance = null;
    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot create
     * two.
     */
    public static synchronized OAuth2 getInstance() {
        
        if (instance == null) {
            
            instance = new OAuth2();
        }
        
        return instance;
    }
    
    /**
     * 保存Token
     * @param values
     */
    public void setOAuth2AccessToken(Bundle values) {
    	
        OAuth2AccessToken token = OAuth2AccessToken.getInstance();
        
        // Clearing first ensures fields missing from this response do not keep values from an
        // earlier login.
        token.clear();
        
        token.setAccessToken(values.getString(OAuth2AccessToken.ACCESSTOKEN));
        // The expires_in string is converted to an absolute deadline by
        // OAuth2AccessToken.setExpiresIn(String).
        token.setExpiresIn(values.getString(OAuth2AccessToken.EXPIRESIN));

        String refresh_token = values.getString(OAuth2AccessToken.REFRESHTOKEN);
        String openid = values.getString(OAuth2AccessToken.OPENID);
        String openkey = values.getString(OAuth2AccessToken.OPENKEY);
        String uid = values.getString(OAuth2AccessToken.UID);
        // Optional fields are set only when present and non-empty; otherwise they stay null after
        // the clear above.
        if (!StringHelper.isEmpty(refresh_token)) {
        	token.setRefresh_token(refresh_token);
        }
        if (!StringHelper.isEmpty(openid)) {
        	token.setOpenId(openid);
        }
        if (!StringHelper.isEmpty(openkey)) {
        	token.setOpenKey(openkey);
        }
        if (!StringHelper.isEmpty(uid)) {
        	token.setUid(uid);
        }
    }
    
    public void saveOAuth2AccessToken() {
    }
    
    public String getOAuth2AuthorizeUrl() {
    	
        WeiboParameters parameters = new WeiboParameters();
        OAuth2Util util = OAuth2Util.getInstance();
        
        parameters.add("client_id", util.getAppKey() );
        parameters.add("response_type", "token" );
        parameters.add("redirect_uri", util.getCallBackUrl() );

        // Providers are compared case-insensitively, and every provider except "qq" also gets
        // display=mobile.
        if (!util.getCurWeibo().equalsIgnoreCase("qq")) {
        	parameters.add("display", "mobile");
        }
        String base = OAuth2Util.getInstance().getAuthorize_Url();
        String url = null;
        // The "wangyi" provider gets its query string from parametersToString, and all others use
        // encodeParameters.
        if (util.getCurWeibo().equalsIgnoreCase("wangyi")) {
        	url = base + "?" + OAuth2Util.parametersToString(parameters);
        } else {
        	url = base + "?" + OAuth2Util.encodeParameters(parameters);
        }
        return url;
    }
    
}
