/*
 * Shows the page given in the "docurl" extra in a WebView with JavaScript and zoom enabled, plus a
 * button that finishes the screen; it registers with ActivityManager so that exit closes it too.
 */
package com.calbedor.jiangmen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

/**
 * 以网页方式显示文档（.html/.htm 地址）
 */
public class DocWebViewActivity extends Activity {
	private WebView m_oWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.docwebview_layout);
		ActivityManager.getInstance().addActivity(this);

		ImageButton returnBtn = (ImageButton) findViewById(R.id.doc_detail_return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		m_oWebView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = m_oWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		// 页面内的链接仍在本页打开
		m_oWebView.setWebViewClient(new WebViewClient());

		// The activity must be started with extras that include "docurl"; without any extras,
		// getExtras() returns null and this line throws.
		String sDocUrl = getIntent().getExtras().getString("docurl");
		m_oWebView.loadUrl(sDocUrl);
	}
}
