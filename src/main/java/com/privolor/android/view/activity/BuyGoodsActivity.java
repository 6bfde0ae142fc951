/*
 * Shows a goods purchase page in a WebView, built from intent extras. With "extra" true, "url" is
 * loaded as a full address; otherwise it is appended to a fixed jump address passed through
 * WaveApplication.local. Links open inside the same WebView. The back arrow walks web history
 * before finishing. The close text appears once history exists, and an error-page title sends the
 * view one step back.
 */
package com.privolor.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.privolor.android.app.R;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;

/**
 * description: 应用信息：立即购买
 */
public class BuyGoodsActivity extends BaseActivity {

    private WebView wv_goods_web;
    private String goods_url;
    /**
     * Selects how "url" is read: false, the default, treats it as a goods id appended to the jump
     * address.
     */
    private boolean extra;
    private TextView tv_goods_name;
    private String goods_name;
    private ImageView iv_back;
    private TextView iv_add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before initView runs, because initView uses them to set the title
        // and choose the URL.
        Intent intent = getIntent();
        extra = intent.getBooleanExtra("extra", false);
        goods_url = intent.getStringExtra("url");
        goods_name = intent.getStringExtra("goods_name");
        setContentView(R.layout.activity_buy_goods);
        initView();

    }

    private void initView() {
        wv_goods_web = (WebView) findViewById(R.id.wv_goods_web);
        tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
        tv_goods_name.setText(goods_name);
        WebSettings settings = wv_goods_web.getSettings();
        //启用JavaScript
        settings.setJavaScriptEnabled(true);
        //设置出现缩放工具
        settings.setBuiltInZoomControls(true);
        //扩大比例的缩放
        settings.setUseWideViewPort(true);
        //启动DOM storage
        settings.setDomStorageEnabled(true);
        if (extra) {
            wv_goods_web.loadUrl(goods_url);
        } else {
            // The goods value is concatenated after the string returned by local, with no
            // encoding.
            wv_goods_web.loadUrl(WaveApplication.local("http://api.goods-host.example/4_0_0/goodsjump?goods_id=") + goods_url);
        }
        wv_goods_web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
//                shouldOverrideUrlLoading()方法在WebView将要加载url时被调用，参数url为将要被加载的地址。
//                返回值为true，表明由该应用控制此URL地址加载，这里仍在当前WebView中加载。
                view.loadUrl(url);
                // Loading the URL here and returning true keeps every link inside this WebView.
                return true;

            }

            @Override
            public void onPageFinished(WebView view, String url) {
//                页面加载结束时被调用，可以后退时显示关闭按钮。
                if (wv_goods_web.canGoBack()) {
                    iv_add.setVisibility(View.VISIBLE);
                }
                super.onPageFinished(view, url);
            }
        });
        //网页无法打开时返回上一页
        wv_goods_web.setWebChromeClient(new WebChromeClient() {
            //当接收了标题时回调此方法
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page title is matched against two literal error-page titles; going back
                // leaves the failed page instead of showing it.
                if (title.contains("找不到网页")||title.contains("Webpage not available")){

                    wv_goods_web.goBack();
                }
                super.onReceivedTitle(view, title);
            }
        });
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hardware-style back behaviour: step through the WebView's history first, and
                // close the screen only when none is left.
                if (wv_goods_web.canGoBack()) {
                    wv_goods_web.goBack();
                } else {
                    finish();
                    return;

                }
            }
        });
        iv_add = (TextView) findViewById(R.id.iv_add);
        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected boolean Condition() {
        return false;
    }
}
