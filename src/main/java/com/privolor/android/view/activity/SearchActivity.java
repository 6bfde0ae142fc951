/*
 * Search entry screen: it titles itself by whether a shop_id or brand_id extra arrived, pre-fills
 * the box from a tagList extra and raises the keyboard shortly after start. initdata fetches hot
 * tags over GET, and on success they fill mTags and a message to handler lays them out two per
 * row. Each tag, like goSearch with the typed text, opens SearchResultActivity with that text plus
 * the same shop_id and brand_id. When isSecond is set the hot tags are hidden and a search closes
 * this screen.
 */
package com.privolor.android.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.utils.CyptoUtils;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.view.TagTextView;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity {
	private EditText et_content;
	private String shop_id;
	private String brand_id;
	private ImageButton ib_return;
	private LinearLayout ll_hot_tag;
	private InputMethodManager search_input;
	private final int SEARCH_TAG = 1;
	private boolean isSecond;
	/**
	 * 存放标签的集合
	 */
	private ArrayList<String> mTags;
	/**
	 * 传入的搜索标签
	 */
	private ArrayList<String> tagList;
	/**
	 * 标题栏
	 */
	private TextView tv_title;
	/**
	 * 热门标签
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message 0 is sent only by initdata after mTags is filled. Because i steps by 2, i %
			// 2 is always 0 and each pass builds a new row: with 5 tags the rows hold indices 0–1,
			// 2–3 and 4.
			if (msg.what == 0) {
				LinearLayout layout = null;
				for (int i = 0; i < mTags.size(); i += 2) {
					if (i % 2 == 0) {
						layout = new LinearLayout(mActivity);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						layout.setOrientation(LinearLayout.HORIZONTAL);
					}
					// A pair is added when i + 1 is still a valid index. Otherwise the last tag
					// gets a row alone, and its weight of 1 makes it fill that row.
					if (i + 1 <= mTags.size() - 1) {
						for (int j = 0; j < 2; j++) {
							layout.addView(createTagView(i + j));
						}
					} else {
						layout.addView(createTagView(i));
					}
					ll_hot_tag.addView(layout);
				}
			}
		}
	};

	/**
	 * 填充每一个标签
	 */
	private TagTextView createTagView(int index) {
		TagTextView tagView = new TagTextView(mActivity);
		// Width 0 with weight 1 splits each row evenly between its tags.
		tagView.setLayoutParams(new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		tagView.setPadding(0, UIUtils.dip2px(8), 0, UIUtils.dip2px(8));
		tagView.setBackgroundResource(R.drawable.selector_tag_bg_xgc);
		tagView.setText(mTags.get(index));
		tagView.setTextColor(Color.parseColor("#666666"));
		// The tag text is also stored as the view's tag, so the click handler reads it back from
		// v.
		tagView.setTag(mTags.get(index));
		tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tagView.setGravity(Gravity.CENTER);
		tagView.setOnClickListener(new View.OnClickListener() { // 标签的点击事件
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,
								SearchResultActivity.class);
						intent.putExtra("tag", (String) v.getTag());
						intent.putExtra("shop_id", shop_id);
						intent.putExtra("brand_id", brand_id);
						startActivity(intent);
					}
				});
		return tagView;
	}

	@Override
	protected boolean Condition() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		Intent intent = getIntent();
		// 根据品牌或者店铺搜索显示的标题不同
		shop_id = intent.getStringExtra("shop_id");
		brand_id = intent.getStringExtra("brand_id");
		isSecond = intent.getBooleanExtra("isSecond", false);
		tagList = intent.getStringArrayListExtra("tagList");
		init();
		initdata();
		search_input = (InputMethodManager) et_content.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focus is withheld and the keyboard hidden at first. After 300 ms, on the same handler,
		// focus is restored and the keyboard is requested.
		et_content.setFocusable(false);
		search_input.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				et_content.setFocusable(true);
				et_content.setFocusableInTouchMode(true);
				et_content.requestFocus();
				search_input.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 300);
	}

	private void init() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		// These checks run in order, so when both ids are present the shop title overwrites the
		// brand title.
		if (brand_id == null && shop_id == null) {
			tv_title.setText("热门推荐");
		}
		if (brand_id != null) {
			tv_title.setText("品牌推荐");
		}
		if (shop_id != null) {
			tv_title.setText("店铺推荐");
		}

		et_content = (EditText) findViewById(R.id.et_content);
		// Incoming tags are joined with single spaces, so [a, b] becomes "a b", and the cursor
		// goes to the end.
		if (tagList != null && tagList.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < tagList.size(); i++) {
				sb.append(tagList.get(i));
				if (i != tagList.size() - 1) {
					sb.append(" ");
				}
			}
			et_content.setText(sb.toString());
			et_content.setSelection(sb.toString().trim().length());
		}
		ib_return = (ImageButton) findViewById(R.id.ib_return);
		ll_hot_tag = (LinearLayout) findViewById(R.id.ll_hot_tag);
		// A second-level search screen shows no hot tags, although initdata still fetches them.
		if (isSecond) {
			ll_hot_tag.setVisibility(View.GONE);
		}
		ib_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}

	/**
	 * An empty query only shows a toast, but the isSecond step below still runs. On a first-level
	 * screen the box is cleared after every attempt.
	 */
	public void goSearch(View view) {
		String tag = et_content.getText().toString().trim();
		if (TextUtils.isEmpty(tag)) {
			UIUtils.showToastSafe("搜索不能为空..");
		} else {
			Intent intent = new Intent(mActivity, SearchResultActivity.class);
			intent.putExtra("tag", tag);
			intent.putExtra("shop_id", shop_id);
			intent.putExtra("brand_id", brand_id);
			startActivity(intent);
		}
		if (isSecond) {
			finish();
		} else {
			et_content.setText("");
		}

	}

	private void initdata() {
		mTags = new ArrayList<String>();
		// 请求到数据之后将数据添加到编辑等待使用
		RequestParams params = WaveApplication.getParams_2();
		// user comes from BaseActivity, and its uniqid is sent as a request header.
		params.setHeader("uniqid", user.uniqid);
		HttpUtils httpUtils = JsonUtils.getHttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET,
				WaveApplication.local("http://api.shop.example/1_0_0/search?tn=json"), params,
				new RequestCallBack<String>() {
					// A failed request is ignored, so the tag area stays empty.
					@Override
					public void onFailure(HttpException error, String result) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// The body is decoded through CyptoUtils before the errorno check and JSON
						// parsing.
						String json = CyptoUtils.decode(arg0.result);
						int errorno = JsonUtils.getErrorno(json);
						if (errorno != 0) {
							UIUtils.showToastSafe(JsonUtils.getShowMsg(json));
						} else {
							JSONObject parseObject = JSON.parseObject(json);
							JSONArray data = parseObject.getJSONArray("hot");
							// A missing "hot" array sends no message, so no rows are built.
							if(data!=null){
							for (Object object : data) {
								mTags.add(object.toString());
								}
							handler.sendEmptyMessage(0);
							}
						}
					}
				});
	}

}
