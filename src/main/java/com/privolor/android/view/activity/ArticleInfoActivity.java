/*
 * Shows an article's source page in a WebView and gives that page a JavaScript bridge. onCreate
 * reads the Article passed under the "card" extra and takes its source URL. It then binds the
 * view, configures the WebView and loads the page. Every link click goes through
 * WaveHttpUtils.jsJumpAndroid with the shared jsListener, and after each page finishes, a script
 * copies share-related meta tags into that listener. A rightward horizontal swipe anywhere on the
 * screen closes it.
 */
package com.privolor.android.view.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privolor.android.app.R;
import com.privolor.android.controller.listener.WebViewJSListener;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.domain.Article;

/**
 * 文章详情界面
 */
public class ArticleInfoActivity extends BaseActivity {

	private String url;
	private Article article;
	private WebView wv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article);

		// 获取传递过来的卡片信息
		article = (Article) getIntent().getSerializableExtra("card");
		// Assumes the "card" extra is present; nothing checks for null before the URL is read.
		url = article.article_from_url;

		// Order matters: initData uses wv_content, which initView must bind first.
		initView();
		initData();
		initListener();
	}

	/**
	 * One instance is shared by the JavaScript bridge and the link-routing callback, so both work
	 * on the same object, including its default_url.
	 */
	private WebViewJSListener jsListener;

	private void initListener() {
	}

	private void initData() {
		WebSettings webSettings = wv_content.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 支持内置缩放变焦
		webSettings.setBuiltInZoomControls(true);
		// 使用宽视口
		webSettings.setUseWideViewPort(true);
		// 禁用网页缩放
		webSettings.setSupportZoom(false);

		// 设置js给java回调的监听器
		jsListener = new WebViewJSListener(mActivity);
		// 默认的连接
		jsListener.default_url = url;
		// 添加javascript接口回调
		wv_content.addJavascriptInterface(jsListener, "jscallback");
		wv_content.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 执行跳转规则
				WaveHttpUtils.jsJumpAndroid(mActivity, view, url, jsListener);
				// Returning true stops the WebView from loading the URL itself, so navigation
				// happens only if jsJumpAndroid performs it.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs after every page load, so the share fields are refreshed for each page.
				// Each meta tag's setter is called only when that tag exists, so a page without a
				// tag simply skips that call.
				wv_content
						.loadUrl("javascript:"
								+
								"function setContent()"
								+
								"{"
								+
								// 分享的所有内容
								"var title = document.querySelector('meta[name=\"wave_share_html_title\"]');"
								+ " if (title) window.jscallback.setJsTitle(title.getAttribute('content'));"
								+

								" var intro = document.querySelector('meta[name=\"wave_share_html_intro\"]');"
								+ " if (intro) window.jscallback.setJsIntro(intro.getAttribute('content'));"
								+

								"var imageUrl = document.querySelector('meta[name=\"wave_share_html_image_url\"]');"
								+ " if (imageUrl) window.jscallback.setJsImageUrl(imageUrl.getAttribute('content'));"
								+

								"var url = document.querySelector('meta[name=\"wave_share_html_url\"]');"
								+ " if (url) window.jscallback.setJsUrl(url.getAttribute('content'));"
								+

								"var message = document.querySelector('meta[name=\"wave_share_contacts_message\"]');"
								+ " if (message) window.jscallback.setJsMessage(message.getAttribute('content'));"
								+ // 联系人分享信息

								"var copymessage = document.querySelector('meta[name=\"wave_board_set_message\"]');"
								+ " if (copymessage) window.jscallback.setJsCopyBoard(copymessage.getAttribute('content'));"
								+ // 复制数据

								"} setContent();");

			}

		});

		// Loaded last so the bridge and client are registered before the first page starts.
		wv_content.loadUrl(url);
	}

	private void initView() {
		wv_content = (WebView) findViewById(R.id.wv_content);
	}

	/**
	 * Touch-down coordinates, kept between events so ACTION_UP can measure the swipe.
	 */
	private float downX;
	private float downY;

	/**
	 * 返回按钮的点击事件
	 * 
	 * @param view
	 */
	public void finish(View view) {
		// Called by the layout's back button; it delegates to the no-argument Activity.finish.
		finish();
	}

	@Override
	protected boolean Condition() {
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// dispatchTouchEvent sees touches before the WebView does, so the swipe also works over
		// the page content.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			break;

		case MotionEvent.ACTION_UP:
			// 向右横向滑动超过150像素时关闭界面
			float moveX = event.getX() - downX;
			float moveY = event.getY() - downY;
			// Closes only when horizontal movement dominates and goes right by more than 150 px.
			// Example: down at (100,200) and up at (300,250) give moveX 200 and moveY 50, so the
			// screen closes. Returning true keeps the up event from reaching child views.
			if (Math.abs(moveX) > Math.abs(moveY) && moveX > 150) {
				finish();
				return true;
			}
			break;

		default:
			break;
		}

		// All other events, and swipes that fail the test, reach the views normally.
		return super.dispatchTouchEvent(event);
	}
}
