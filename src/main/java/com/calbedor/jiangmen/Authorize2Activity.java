/*
 * Runs a weibo OAuth2 login inside a WebView. onCreate first has OAuth2Util load the settings for
 * the platform named by getCurWeibo, then opens the authorize URL that OAuth2 builds. It then
 * checks each navigation against the configured callback prefix. When the callback arrives, its
 * token fields are parsed from the URL and handed to OAuth2. The resulting token is saved to
 * SharedPreferences named after the platform, and the activity finishes with RESULT_OK, or with
 * RESULT_CANCELED if no access token came back.
 */
package com.calbedor.jiangmen;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calbedor.oauth.OAuth2;
import com.calbedor.oauth.OAuth2AccessToken;
import com.calbedor.oauth.OAuth2Util;
import com.calbedor.util.StringHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 微博授权：在WebView中打开授权页，跳转到回调地址时取出token并保存
 */
public class Authorize2Activity extends Activity {
	private WebView m_oWebView;
	private String m_sCallBackUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authorize_layout);
		ActivityManager.getInstance().addActivity(this);

		OAuth2Util util = OAuth2Util.getInstance();
		String sCurWeibo = util.getCurWeibo();
		// Any value other than "qq" or "wangyi" falls through to the Sina setup, which is the only
		// branch that receives this activity as a context.
		if (sCurWeibo.equals("qq")) {
			util.initQqData();
		} else if (sCurWeibo.equals("wangyi")) {
			util.initWangyiData();
		} else {
			util.initSinaData(this);
		}
		// Read only after the init call, because the init methods are what fill in the callback
		// address.
		m_sCallBackUrl = util.getCallBackUrl();

		m_oWebView = (WebView) findViewById(R.id.web);
		m_oWebView.getSettings().setJavaScriptEnabled(true);
		// Both hooks test for the callback: shouldOverrideUrlLoading catches redirects that go
		// through it, and onPageStarted catches loads that skip it, stopping the WebView before
		// the callback address is fetched.
		m_oWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isCallBackUrl(url)) {
					handleRedirectUrl(url);
					return true;
				}
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (isCallBackUrl(url)) {
					view.stopLoading();
					handleRedirectUrl(url);
					return;
				}
				super.onPageStarted(view, url, favicon);
			}
		});
		m_oWebView.loadUrl(OAuth2.getInstance().getOAuth2AuthorizeUrl());
	}

	private boolean isCallBackUrl(String _url) {
		// A prefix match, so any query or fragment after the callback address is allowed; with no
		// callback configured nothing matches and the pages are simply browsed.
		return !StringHelper.isEmpty(m_sCallBackUrl) && _url != null
				&& _url.startsWith(m_sCallBackUrl);
	}

	/**
	 * 从回调地址的#片段或?查询串中取出token字段，保存到以当前微博命名的SharedPreferences
	 */
	private void handleRedirectUrl(String _url) {
		Bundle values = parseUrl(_url);
		if (StringHelper.isEmpty(values.getString(OAuth2AccessToken.ACCESSTOKEN))) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// The values saved below are read back from OAuth2AccessToken.getInstance() after this
		// call, so the saving step depends on it.
		OAuth2.getInstance().setOAuth2AccessToken(values);
		OAuth2AccessToken token = OAuth2AccessToken.getInstance();

		SharedPreferences settings = getSharedPreferences(
				OAuth2Util.getInstance().getCurWeibo(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(OAuth2AccessToken.ACCESSTOKEN, token.getAccessToken());
		editor.putLong(OAuth2AccessToken.EXPIRESIN, token.getExpiresIn());
		editor.putString(OAuth2AccessToken.UID, token.getUid());
		editor.putString(OAuth2AccessToken.OPENID, token.getOpenId());
		editor.putString(OAuth2AccessToken.OPENKEY, token.getOpenKey());
		// commit writes synchronously, so the token is on disk before the result is set and the
		// activity finishes.
		editor.commit();

		setResult(RESULT_OK);
		finish();
	}

	/**
	 * '#' wins over '?': for "cb?x=1#access_token=a&expires_in=3600" only the text after '#' is
	 * read, giving access_token=a and expires_in=3600. A URL with neither character yields an
	 * empty Bundle, which makes the caller cancel. A later duplicate key overwrites an earlier
	 * one.
	 */
	private static Bundle parseUrl(String _url) {
		Bundle values = new Bundle();
		int nStart = _url.indexOf('#');
		if (nStart < 0) {
			nStart = _url.indexOf('?');
		}
		if (nStart < 0) {
			return values;
		}
		String[] aPairs = _url.substring(nStart + 1).split("&");
		for (int i = 0; i < aPairs.length; i++) {
			int nEq = aPairs[i].indexOf('=');
			// Pairs without '=' and pairs with an empty key (nEq == 0) are dropped; keys and
			// values are URL-decoded as UTF-8.
			if (nEq > 0) {
				try {
					values.putString(URLDecoder.decode(aPairs[i].substring(0, nEq), "UTF-8"),
							URLDecoder.decode(aPairs[i].substring(nEq + 1), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
				}
			}
		}
		return values;
	}
}
