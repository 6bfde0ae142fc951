/*
 * Shows the page whose address comes in the "url" intent extra inside a JavaScript-enabled
 * WebView, and exposes a WebViewJSListener to that page as "jscallback". After each page finishes
 * loading, injected script copies the content of several named meta tags into the listener. Any
 * link the page tries to follow goes to WaveHttpUtils.jsJumpAndroid, and then the activity closes.
 * The back image steps back through WebView history before closing, while the close image closes
 * at once.
 */
package com.privolor.android.view.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.privolor.android.app.R;
import com.privolor.android.controller.listener.WebViewJSListener;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.base.BaseActivity;

public class SurveyActivity extends BaseActivity {
	private ImageView iv_friends;
	private String url;
	//WebView
	private WebView wv_star;
	private WebViewJSListener jsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star);
        // This is null if the caller left out the extra; the same value feeds the listener's
        // default_url and the first loadUrl.
        url = getIntent().getStringExtra("url");
        initView();
        initListener();
    }
    
    @Override
	protected boolean Condition() {
		return false;
	}

	/**
     * find page id 
     */
    private void initView() {
    	
    	wv_star = (WebView) findViewById(R.id.wv_star);
    	wv_star.getSettings().setBuiltInZoomControls(true);
		wv_star.getSettings().setJavaScriptEnabled(true);
		wv_star.setHorizontalScrollBarEnabled(false);
		jsListener = new WebViewJSListener(mActivity);
		// The listener gets the opened address before the page is loaded, so it is already set
		// when page script first calls into it.
		jsListener.default_url = url;
		wv_star.addJavascriptInterface(jsListener, "jscallback");
		wv_star.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				WaveHttpUtils.jsJumpAndroid(mActivity, view,url,jsListener);
				mActivity.finish();
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Defines and runs setContent in the loaded page. For each meta tag found by name,
				// it passes the tag's content attribute to the matching jscallback setter; a
				// missing tag only skips that one call.
				wv_star.loadUrl("javascript:function setContent(){" +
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
		wv_star.loadUrl(url);
	}
    
    /**
     * set listener
     */
    private void initListener() {
    	findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back pops WebView history while there is any, and closes the screen only when
				// none is left.
				if (wv_star.canGoBack()) {
					wv_star.goBack();
				} else {
					finish();
				}
			}
		});
    	findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
