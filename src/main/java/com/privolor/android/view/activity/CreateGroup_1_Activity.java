/*
 * Lets the user either start a group chat (name, channel tags, then a user picker) or post a
 * question with tags, depending on the "status" extra. onCreate reads the extras before initView,
 * because initView picks which panel and title actions to show from status. initData fetches
 * suggested tags for the query word, and the handler turns them into TagListView entries. Typed
 * and tapped tags both go through addChannelTag, which keeps the chip row in ll_tags and the
 * channel_tag list in step, up to five. That list is then sent to the picker or to the ask
 * request.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.view.TitleView;
import com.privolor.android.model.view.tag.Tag;
import com.privolor.android.model.view.tag.TagListView;
import com.privolor.android.model.view.tag.TagListView.OnTagClickListener;
import com.privolor.android.model.view.tag.TagView;

import java.util.ArrayList;

/**
 * 1.创建群聊：输入群名称
 * 2.问问我
 */
public class CreateGroup_1_Activity extends BaseActivity {
	private TitleView tv_titleview;
	private TagListView tlv_tag;
	private EditText et_put_channel;//频道标签的输入
	private LinearLayout ll_tags;
	/**
	 * Tag strings in the order their chips were added, capped at five by addChannelTag; duplicates
	 * are not filtered.
	 */
	private ArrayList<String> channel_tag;
	private LinearLayout ll_group;
	private EditText et_question;//发问的问题
	private EditText et_group_name;// 群聊·的群名
	private LinearLayout ll_wenwen;
	private TextView tv_wenwen;
	/**
	 * Suggested tag titles from the relative_tags reply; stays null until a reply has a non-empty
	 * tags array.
	 */
	private ArrayList<String> tag_title_list;
	private String query_word;
	private String goods_id;
	private String goods_name;
	/**
	 * Holds IS_GROUP or IS_WENWEN; initView branches on it to choose the visible panel.
	 */
	private int status;
	private final int IS_GROUP = 0;
	private final int IS_WENWEN = 1;
	private InputMethodManager et_input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_group_1);
		Intent intent = getIntent();
		goods_id = intent.getStringExtra("goods_id");
		goods_name = intent.getStringExtra("goods_name");
		query_word = intent.getStringExtra("query");
		// The extra defaults to IS_GROUP, and any other value matches neither case, so status
		// keeps its field default of 0, which is IS_GROUP. For example, status=7 still opens the
		// group panel.
		switch (intent.getIntExtra("status", IS_GROUP)) {
		case IS_GROUP:
			status = IS_GROUP;
			break;
		case IS_WENWEN:
			status = IS_WENWEN;
			break;
		}
		// Order matters: initView needs status, initData needs et_put_channel found, and
		// initListener needs et_input from initData.
		initView();
		initData();
		initListener();
	}

	@Override
	protected boolean Condition() {
		return false;
	}

	private static final int FILL_TAGS = 10;
	/**
	 * Created on the activity's thread, so the fetch callback posts FILL_TAGS here and setTags
	 * runs through this thread's message queue.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FILL_TAGS:
				// An empty or missing list leaves the TagListView unchanged rather than clearing
				// it.
				if (tag_title_list != null && tag_title_list.size() > 0) {
					ArrayList<Tag> tagList = new ArrayList<>();
					for (int i = 0; i < tag_title_list.size(); i++) {
						Tag tag = new Tag();
						tag.setTitle(tag_title_list.get(i));
						tagList.add(tag);
					}
					tlv_tag.setTags(tagList);
				}
				break;

			default:
				break;
			}
		};
	};

	private void initView() {
		tv_titleview = (TitleView) findViewById(R.id.tv_titleview);
		tlv_tag = (TagListView) findViewById(R.id.tlv_tag);
		et_put_channel = (EditText) findViewById(R.id.et_put_channel);
		ll_tags = (LinearLayout) findViewById(R.id.ll_tags);
		ll_group = (LinearLayout) findViewById(R.id.ll_group);
		et_question = (EditText) findViewById(R.id.et_question);
		et_group_name = (EditText) findViewById(R.id.et_group_name);
		ll_wenwen = (LinearLayout) findViewById(R.id.ll_wenwen);
		tv_wenwen = (TextView) findViewById(R.id.tv_wenwen);
		if (status == IS_GROUP) {
			ll_group.setVisibility(View.VISIBLE);
			ll_wenwen.setVisibility(View.GONE);
			tv_wenwen.setVisibility(View.GONE);
			tv_titleview.setTitle("发起群聊");
			tv_titleview.setRightTitle("下一步");
			tv_titleview.setRightVisibility();
			// The right title action only validates the group name; tags are optional and passed
			// only when at least one chip exists.
			tv_titleview.setRightOnclick(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String group_name = et_group_name.getText().toString().trim();
					if (TextUtils.isEmpty(group_name)) {
						UIUtils.showOnceToast("请输入群名");
					} else {
						Intent intent = new Intent(mActivity, PullUserActivity.class);
						if (channel_tag != null && channel_tag.size() > 0)
							intent.putExtra("tag_list", channel_tag);
						intent.putExtra("group_name", group_name);
						intent.putExtra("query_word", query_word);
						// The result from the picker is caught in onActivityResult, which arranges
						// for this screen to close.
						mActivity.startActivityForResult(intent, GOTOPULLUSER);
					}
				}
			});
		} else if (status == IS_WENWEN) {
			ll_group.setVisibility(View.GONE);
			ll_wenwen.setVisibility(View.VISIBLE);
			tv_wenwen.setVisibility(View.VISIBLE);
			tv_titleview.setTitle("问问");
			tv_titleview.setRightGone();
		}
	}

	private final int GOTOPULLUSER = 11;
	/**
	 * Set when the picker returns; onResume then finishes this activity so Back does not return to
	 * the form.
	 */
	private boolean is_finish = false;

	@Override
	protected void onResume() {
		super.onResume();
		if (is_finish)
			mActivity.finish();
	}

	private void initData() {
		channel_tag = new ArrayList<String>();
		et_input = (InputMethodManager) et_put_channel.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Sends a GET to the relative_tags endpoint with the user's uniqid header and the query
		// word.
		getTagsFromNet();
	}

	private void getTagsFromNet() {
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, WaveApplication.local("https://api.wave.example/1_0_0/"), "relative_tags", new WaveHttpUtils.NetWorkCallBack() {
			@Override
			public void setRequestParams(RequestParams params) {
				params.setHeader("uniqid", user.uniqid);
				params.addQueryStringParameter("query", query_word);
			}

			@Override
			public void onSuccess(String result) {
				// A non-zero error number shows the server's message; a zero error with an empty
				// tag array does nothing.
				if (JsonUtils.getErrorno(result) == 0) {
					JSONObject json = JSON.parseObject(result);
					JSONArray tags_arr = json.getJSONArray("tags");
					if (tags_arr != null && tags_arr.size() > 0) {
						tag_title_list = new ArrayList<String>();
						for (int i = 0; i < tags_arr.size(); i++) {
							tag_title_list.add(tags_arr.getString(i));
						}
						handler.sendEmptyMessage(FILL_TAGS);
					}
				} else {
					UIUtils.showOnceToast(JsonUtils.getShowMsg(result));
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}

		});
	}

	/**
	 * Wires the back action, the channel input, suggested-tag taps and the ask button.
	 */
	private void initListener() {
		tv_titleview.setLeftOnClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		et_put_channel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取到焦点即变成可编辑状态
				et_put_channel.setFocusable(true);
				et_put_channel.setFocusableInTouchMode(true);
				et_put_channel.requestFocus();
				// Focus may have been turned off by a tag tap, so it is restored before the
				// keyboard is toggled.
				et_input.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		});
		et_put_channel.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
				// Only the key-down half of Enter is acted on, so one press adds one tag.
				// Returning true keeps the Enter from reaching the field.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					String put_channel = et_put_channel.getText().toString().trim();
					if (!TextUtils.isEmpty(put_channel)) {
						addChannelTag(put_channel);
					} else {
						UIUtils.showOnceToast("请输入频道");
					}
					// The field is cleared even when the input was blank.
					et_put_channel.setText("");
					return true;
				}
				return false;
			}
		});
		tlv_tag.setOnTagClickListener(new OnTagClickListener() {
			@Override
			public void onTagClick(TagView tagView, Tag tag) {
				// Turning off focus and hiding the keyboard stops a tapped suggestion from leaving
				// the keyboard open; a later tap on the field turns focus back on.
				et_put_channel.setFocusable(false);
				et_input.hideSoftInputFromWindow(et_put_channel.getWindowToken(), 0);
				addChannelTag(tag.getTitle());
			}
		});
		tv_wenwen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String question = et_question.getText().toString().trim();
				if (TextUtils.isEmpty(question)) {
					UIUtils.showOnceToast("请输入问题");
				} else {
					askQuestion(question);
				}
			}
		});
	}

	/**
	 * Posts the question with the uniqid header, the indexed tags and the goods id and name from
	 * the intent. The server's ask_num comes back as a toast.
	 */
	private void askQuestion(final String question) {
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, WaveApplication.local("https://api.wave.example/1_0_0/"), "ask", new WaveHttpUtils.NetWorkCallBack() {

			@Override
			public void setRequestParams(RequestParams params) {
				params.addHeader("uniqid", user.uniqid);
				params.addBodyParameter("question", question);
				if (channel_tag != null && channel_tag.size() > 0) {
					for (int i = 0; i < channel_tag.size(); i++) {
						// Tags are sent as an indexed array: two chips give tags[0] and tags[1].
						params.addBodyParameter("tags[" + i + "]", channel_tag.get(i));
					}
				}
				params.addBodyParameter("goods_id", goods_id);
				params.addBodyParameter("goods_name", goods_name);
			}

			@Override
			public void onSuccess(String result) {
				if (JsonUtils.getErrorno(result) != 0) {
					UIUtils.showOnceToast(JsonUtils.getShowMsg(result));
					return;
				}
				JSONObject json = JSON.parseObject(result);
				Integer ask_num = json.getInteger("ask_num");
				UIUtils.showOnceToast(ask_num + "");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}

		});
	}

	/**
	 * Adds one chip and its string together, so the chip's index in ll_tags matches its place in
	 * channel_tag. A sixth tag is refused with a toast.
	 */
	private void addChannelTag(String put_channel) {
		if (channel_tag.size() < 5) {
			TextView tv_tag = getTagView();
			tv_tag.setText(put_channel + " " + "×");
			tv_tag.setTag(put_channel);
			tv_tag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The chip's view tag holds the raw text, without the trailing mark, so it can
					// be found in channel_tag; remove drops only the first equal string.
					ll_tags.removeView(v);
					channel_tag.remove((String) v.getTag());
					if (channel_tag.size() < 5) {
						et_put_channel.setVisibility(View.VISIBLE);
					}

				}
			});
			// A count of 4 before adding means this tag is the fifth, so the input is hidden and
			// the keyboard dismissed.
			if (channel_tag.size() == 4) {
				et_put_channel.setVisibility(View.GONE);
				et_put_channel.setFocusable(false);
				et_input.hideSoftInputFromWindow(et_put_channel.getWindowToken(), 0);
			}
			// The insert index equals the current chip count, so new chips follow earlier ones and
			// come before any other children already in ll_tags.
			ll_tags.addView(tv_tag, channel_tag.size());
			channel_tag.add(put_channel);
		} else {
			UIUtils.showOnceToast("频道最多5个");
		}
	}

	/**
	 * Builds a white 12sp chip with the search-tag background, dp-based padding and right and
	 * bottom margins.
	 */
	private TextView getTagView() {
		TextView tv_tag = new TextView(mActivity);
		tv_tag.setBackgroundResource(R.drawable.shap_sreach_tagview_xgc);
		tv_tag.setGravity(Gravity.CENTER);
		tv_tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tv_tag.setTextColor(Color.WHITE);
		tv_tag.setPadding(UIUtils.dip2px(10), UIUtils.dip2px(7), UIUtils.dip2px(10), UIUtils.dip2px(8));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, UIUtils.dip2px(10), UIUtils.dip2px(4));
		tv_tag.setLayoutParams(lp);
		return tv_tag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result from the picker sets the flag, whatever its result code.
		if (requestCode == GOTOPULLUSER) {
			is_finish = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
