/*
 * Shows the user agreement page in a JavaScript-enabled WebView, using an address built by
 * WaveApplication.local from a fixed URL. It wires the same jscallback listener and meta-tag
 * script that SurveyActivity uses: after each load, injected script passes named meta tag contents
 * to WebViewJSListener, and followed links go to WaveHttpUtils.jsJumpAndroid. initView must run
 * before initData and initListener, because those use the views it finds.
 */
package com.privolor.android.view.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.privolor.android.app.R;
import com.privolor.android.controller.listener.WebViewJSListener;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;

public class WaveProtocolActivity extends BaseActivity {
	private WebView wv_protocol;//WebView控件 用来显示用户协议
	private WebViewJSListener jsListener;
	private ImageView iv_back;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the activity_star layout, so the WebView is looked up as wv_star, and the title
		// and back views come from that layout.
		setContentView(R.layout.activity_star);
		initView();
		initData();
		initListener();
	}

	@Override
	protected boolean Condition() {

		return true;
	}

	/**
	 * 获取id
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {

		wv_protocol = (WebView) findViewById(R.id.wv_star);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		WebSettings settings = wv_protocol.getSettings();
		settings.setJavaScriptEnabled(true); // 支持执行Javascript脚本
		settings.setBuiltInZoomControls(true);// 设置显示缩放工具
		// Lets the page's viewport meta tag, or a wide viewport, decide the layout width instead
		// of the screen width.
		settings.setUseWideViewPort(true);
		jsListener = new WebViewJSListener(mActivity);
		// The listener's default_url and the page loaded below come from two separate local()
		// calls on the same string. Changing the agreement address means changing both.
		jsListener.default_url = WaveApplication.local("http://api.sample-service.example/static/protocol.html");
		wv_protocol.addJavascriptInterface(jsListener, "jscallback");
		wv_protocol.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				WaveHttpUtils.jsJumpAndroid(mActivity, view, url, jsListener);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs after every page finish. Each jscallback setter is called only when its
				// meta tag exists in the page.
				wv_protocol.loadUrl("javascript:function setContent(){" +
						"var title = document.querySelector('meta[name=" +
						"\"wave_share_html_title\"" +
						"]');" +
						" if (title) window.jscallback.setJsTitle(title.getAttribute('content')); " +
						"var intro = document.querySelector('meta[name=" +
						"\"wave_share_html_intro\"" +
						"]');" +
						" if (intro) window.jscallback.setJsIntro(intro.getAttribute('content'));" +
						"var imageUrl = document.querySelector('meta[name=" +
						"\"wave_share_html_image_url\"" +
						"]');" +
						" if (imageUrl) window.jscallback.setJsImageUrl(imageUrl.getAttribute('content'));" +
						"var url = document.querySelector('meta[name=" +
						"\"wave_share_html_url\"" +
						"]');" +
						" if (url) window.jscallback.setJsUrl(url.getAttribute('content'));" +
						"var message = document.querySelector('meta[name=" +
						"\"wave_share_contacts_message\"" +
						"]');" +
						" if (message) window.jscallback.setJsMessage(message.getAttribute('content'));" +
						"var copymessage = document.querySelector('meta[name=" +
						"\"wave_board_set_message\"" +
						"]');" +
						" if (copymessage) window.jscallback.setJsCopyBoard(copymessage.getAttribute('content'));" +
						"}" +
						" setContent();");

			}
		});
		wv_protocol.loadUrl(WaveApplication.local("http://api.sample-service.example/static/protocol.html"));
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		tv_title.setText("用户协议");
	}

	/**
	 * 设置监听
	 */
	private void initListener() {
		// Back closes the screen at once and does not walk WebView history.
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
	};

}
