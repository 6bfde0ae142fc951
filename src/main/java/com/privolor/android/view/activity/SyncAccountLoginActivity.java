/*
 * Signs in to a shopping account on a web login page for account sync. The page address is read
 * from the _startup preferences under the key passed as url_num, and is empty if that key is
 * absent. Before loading, the app's stored cookies are copied into the WebView cookie store for
 * that address, so the page sees the same session. When a finished page address contains
 * sync_success, the activity registers itself with WaveApplication.pushActivity and opens
 * Dialog_Sync_Activity. The back button steps through the WebView history before closing the
 * screen.
 */
package com.privolor.android.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privolor.android.app.R;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.view.TitleView;

import java.util.List;

/**
 * 购物账号登录同步: url_num 选择 _startup 中的渠道登录页; 同步成功后打开 Dialog_Sync_Activity,
 * 由它给调用者返回 11
 */
public class SyncAccountLoginActivity extends BaseActivity {

	/**
	 * The login page goes to (or redirects to) an address holding this once the sync is done.
	 */
	private static final String SYNC_SUCCESS = "sync_success";

	private TitleView tv_titleview;
	private WebView wv_login;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sync_account_login);
		String url = getSharedPreferences("_startup", 0).getString(getIntent().getStringExtra("url_num"), "");
		tv_titleview = (TitleView) findViewById(R.id.tv_titleview);
		wv_login = (WebView) findViewById(R.id.wv_login);
		tv_titleview.setTitle("账号同步");
		tv_titleview.setLeftOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wv_login.canGoBack()) {
					wv_login.goBack();
				} else {
					finish();
				}
			}
		});

		wv_login.getSettings().setJavaScriptEnabled(true);
		wv_login.getSettings().setDomStorageEnabled(true);
		wv_login.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (url.contains(SYNC_SUCCESS)) {
					syncSuccess();
				}
			}
		});

		// 登录页用 cookie 识别用户
		List<String> cookie = WaveApplication.getCookie();
		// createInstance has to run before CookieSyncManager.getInstance() below. The cookies are
		// set and synced before loadUrl so the first page request already carries them.
		CookieSyncManager.createInstance(mActivity);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Each stored cookie string is set against the login address itself, so it applies to that
		// page's host.
		for (String c : cookie) {
			cookieManager.setCookie(url, c);
		}
		CookieSyncManager.getInstance().sync();

		wv_login.loadUrl(url);
	}

	private void syncSuccess() {
		// Dialog_Sync_Activity gives result 11 to the activity just below it in this list
		WaveApplication.pushActivity(this);
		Intent intent = new Intent(mActivity, Dialog_Sync_Activity.class);
		intent.putExtra("come_from_sync", true);
		startActivity(intent);
	}

	@Override
	protected boolean Condition() {
		return false;
	}

}
