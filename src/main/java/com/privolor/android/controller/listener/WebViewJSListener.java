/*
 * Collects share metadata from a web page. Page script calls the @JavascriptInterface setters,
 * which store the title, intro, image URL, URL, message and copy text in public fields for the
 * hosting code to read. The default_* fields are fixed fallback texts that no setter changes.
 */
package com.privolor.android.controller.listener;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class WebViewJSListener {

	public Context context;

	public String title;

	public String intro;

	public String message;

	public String imageUrl;

	public String url;
	
	public String default_title = "边逛边聊";
	
	public String default_intro = "买东西先来这里问一问全网个性化网购推荐平台，一边购物一边聊，帮你找到最适合你的好商品";
	
	public String default_message = "边逛边聊:买东西先来这里问一问全网个性化网购推荐平台，一边购物一边聊，帮你找到最适合你的好商品";
	
	public String default_url = "";
	
	public String copy_board;
	
	/**
	 * Injected into the page to read six meta tags; if one tag is missing, its setter is not
	 * called and the remaining tags are still read.
	 */
	public final String jsCode = "javascript:function setContent(){"
									+ "function getMeta(n){var e = document.querySelector('meta[name=\"' + n + '\"]'); return e ? e.getAttribute('content') : null;} "
									+ "var title = getMeta('wave_share_html_title'); "
									+ "if (title != null) window.jscallback.setJsTitle(title); "
									+ "var intro = getMeta('wave_share_html_intro'); "
									+ "if (intro != null) window.jscallback.setJsIntro(intro);"
									+ "var imageUrl = getMeta('wave_share_html_image_url'); "
									+ "if (imageUrl != null) window.jscallback.setJsImageUrl(imageUrl);"
									+ "var url = getMeta('wave_share_html_url'); "
									+ "if (url != null) window.jscallback.setJsUrl(url);"
									+ "var message = getMeta('wave_share_contacts_message'); " +
									"if (message != null) window.jscallback.setJsMessage(message);"
									+ "var copymessage = getMeta('wave_board_set_message'); " 
									+ "if (copymessage != null) window.jscallback.setJsCopyBoard(copymessage);}"
									+" setContent();";

	public WebViewJSListener(Context context){
		this.context = context;
	}
	
	/**
	 * Page script reaches these methods as window.jscallback.*, so the instance must be added to
	 * the WebView under the name jscallback. The annotation is what exposes each method to script
	 * on current API levels. Calls arrive on a WebView background thread, not the main thread.
	 */
	@JavascriptInterface
	public void setJsTitle(String jsTitle) {
		// A setter runs only when its meta tag exists, so a null field means the page lacked that
		// tag or jsCode has not run yet.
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
