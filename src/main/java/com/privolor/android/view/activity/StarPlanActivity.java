/*
 * Shows the page given by the "url" intent extra in a WebView, with a back arrow and a close
 * button. initData enables JavaScript and DOM storage, registers a WebViewJSListener as
 * "jscallback", copies the app's cookies for the url into CookieManager and then loads the page.
 * Every link navigation goes to WaveHttpUtils.jsJumpAndroid rather than the WebView itself. After
 * each page finishes loading, injected script reads share-related meta tags and passes their
 * contents to jscallback. The toolbar title follows the page's own title.
 */
package com.privolor.android.view.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.privolor.android.app.R;
import com.privolor.android.controller.listener.WebViewJSListener;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;

import java.util.List;

/**
 * 星球计划
 */
public class StarPlanActivity extends BaseActivity {


    /**
     * Required extra: setCookie, jsListener.default_url and loadUrl all use it.
     */
    private String url;
    private ImageView iv_back;
    private TextView iv_close;
    private WebView wv_star;
    private String title;
    private TextView tv_title;
    private WebViewJSListener jsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        System.out.println("url  " + url + "  title  " + title);
        initView();
        initData();
        initListener();
    }

    /**
     * 添加监听
     */
    private void initListener() {
        iv_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back steps through the WebView history first and finishes only from the first
                // page. Close finishes at once, from any depth.
                if (wv_star.canGoBack()) {
                    wv_star.goBack();
                } else {
                    finish();
                }
            }
        });

        iv_close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initData() {
        // 让webview支持变大变小
        wv_star.getSettings().setBuiltInZoomControls(true);
        // 支持javascripts
        wv_star.getSettings().setJavaScriptEnabled(true);
        // 去掉水平滚动条
        wv_star.setHorizontalScrollBarEnabled(false);
        // 调整页面适应尺寸
        wv_star.getSettings().setUseWideViewPort(true);

        /*开启DOM存储*/
        wv_star.getSettings().setDomStorageEnabled(true);

        jsListener = new WebViewJSListener(mActivity);
        // The listener gets the starting url before it is registered and before any page loads.
        jsListener.default_url = url;
        wv_star.addJavascriptInterface(jsListener, "jscallback");

        wv_star.setWebViewClient(new WebViewClient() {
            // Returning true stops the WebView from loading the link itself, so every navigation,
            // ordinary links included, depends on what jsJumpAndroid does.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //在这里截取JS 跳转到APP 页面
                WaveHttpUtils.jsJumpAndroid(mActivity, view, url, jsListener);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Defines and runs setContent on every finished page. Each meta tag is optional
                // and a missing one skips its callback: a page with only wave_share_html_title,
                // for example, triggers only setJsTitle.
                wv_star.loadUrl("javascript:" + "function setContent(){" +
                        "var title = document.querySelector('meta[name=\"wave_share_html_title\"]'); if (title) window.jscallback.setJsTitle(title.getAttribute('content')); " +
                        "var intro = document.querySelector('meta[name=\"wave_share_html_intro\"]'); if (intro) window.jscallback.setJsIntro(intro.getAttribute('content'));" +
                        "var imageUrl = document.querySelector('meta[name=\"wave_share_html_image_url\"]'); if (imageUrl) window.jscallback.setJsImageUrl(imageUrl.getAttribute('content'));" +
                        "var url = document.querySelector('meta[name=\"wave_share_html_url\"]'); if (url) window.jscallback.setJsUrl(url.getAttribute('content'));" +
                        "var message = document.querySelector('meta[name=\"wave_share_contacts_message\"]'); if (message) window.jscallback.setJsMessage(message.getAttribute('content'));" +
                        "var copymessage = document.querySelector('meta[name=\"wave_board_set_message\"]'); if (copymessage) window.jscallback.setJsCopyBoard(copymessage.getAttribute('content'));}"
                        + " setContent();");
            }
        });
        /*接收页面标题*/
        wv_star.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                //收到页面标题以后，进行回调。
                if (title != null && !TextUtils.isEmpty(title)) {
                    tv_title.setText(title);
                }

                super.onReceivedTitle(view, title);
            }
        });

        // Cookies are set for the exact url and synced before loadUrl, so the first request
        // carries them. CookieSyncManager.createInstance must be called before its getInstance.
        List<String> cookie = WaveApplication.getCookie();
        CookieSyncManager.createInstance(mActivity);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (String c : cookie) {
            cookieManager.setCookie(url, c);
        }
        CookieSyncManager.getInstance().sync();

        // 加载需要显示的网页
        wv_star.loadUrl(url);
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_close = (TextView) findViewById(R.id.iv_close);
        iv_close.setVisibility(View.VISIBLE);
        tv_title = (TextView) findViewById(R.id.tv_title);
        wv_star = (WebView) findViewById(R.id.wv_star);
    }

    @Override
    protected boolean Condition() {
        return false;
    }

}
