/*
 * Shows a web page full-screen by building a WebView with JavaScript turned on and loading the
 * address passed in the intent's "url" extra.
 */
package com.obbetia.engineer.ui.transRegion;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obbetia.engineer.R;
import com.obbetia.engineer.ui.basic.BasicActivity;

/**
 * 网页：显示"url"传入的页面（购货信息、知识库文章、首页广告）
 */
public class UserGoodsCheckWEB extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		setTitleBack();
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本页打开
		webView.setWebViewClient(new WebViewClient());
		// The url is read once in onCreate, so showing another page needs a new intent and a new
		// activity.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void initLogics() {
	}
}
