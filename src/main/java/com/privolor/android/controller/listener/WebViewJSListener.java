package com.privolor.android.controller.listener;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * Bridge registered in a WebView under the name jscallback; the page's share meta tags are read
 * into these fields.
 */
public class WebViewJSListener {

	public Context context;

	public String title;

	public String intro;

	public String message;

	public String imageUrl;

	public String url;
	
	/**
	 * Default_* values stand in when a page gives no share content.
	 */
	public String default_title = "边逛边聊";
	
	public String default_intro = "买东西先来这里问一问全网个性化网购推荐平台，一边购物一边聊，帮你找到最适合你的好商品";
	
	public String default_message = "边逛边聊:买东西先来这里问一问全网个性化网购推荐平台，一边购物一边聊，帮你找到最适合你的好商品";
	
	public String default_url = "";
	
	public String copy_board;
	
	/**
	 * Injected into the page to read six meta tags; if one tag is missing, querySelector returns
	 * null, getAttribute throws, and later setters in the chain are not called.
	 */
	public final String jsCode = "javascript:function setContent(){"
									+ "var title = document.querySelector('meta[name=\"wave_share_html_title\"]').getAttribute('content'); "
									+ "window.jscallback.setJsTitle(title); "
									+ "var intro = document.querySelector('meta[name=\"wave_share_html_intro\"]').getAttribute('content'); "
									+ "window.jscallback.setJsIntro(intro);"
									+ "var imageUrl = document.querySelector('meta[name=\"wave_share_html_image_url\"]').getAttribute('content'); "
									+ "window.jscallback.setJsImageUrl(imageUrl);"
									+ "var url = document.querySelector('meta[name=\"wave_share_html_url\"]').getAttribute('content'); "
									+ "window.jscallback.setJsUrl(url);"
									+ "var message = document.querySelector('meta[name=\"wave_share_contacts_message\"]').getAttribute('content'); " +
									"window.jscallback.setJsMessage(message);"
									+ "var copymessage = document.querySelector('meta[name=\"wave_board_set_message\"]').getAttribute('content'); " 
									+ "window.jscallback.setJsCopyBoard(copymessage);}"
									+" setContent();";

	public WebViewJSListener(Context context){
		this.context = context;
	}
	
	/**
	 * Called on a WebView background thread, not the UI thread; fields are only stored here.
	 */
	@JavascriptInterface
	public void setJsTitle(String jsTitle) {
		this.title = jsTitle;
	}
	
	@JavascriptInterface
    public void setJsIntro(String jsIntro){
		this.intro = jsIntro;
	}

	@JavascriptInterface
	public void setJsMessage(String jsMessage){
		this.message = jsMessage;
	}
	
	@JavascriptInterface
	public void setJsImageUrl(String jsImageUrl) {
		this.imageUrl = jsImageUrl;
	}
	@JavascriptInterface
	public void setJsUrl(String jsUrl) {
		this.url = jsUrl;
	}
	
	@JavascriptInterface
	public void setJsCopyBoard(String jscopy){
		this.copy_board = jscopy;
	}
}
