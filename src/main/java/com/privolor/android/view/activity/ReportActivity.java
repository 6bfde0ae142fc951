/*
 * Builds a report about a shine post, a comment or a chat message and hands it to
 * SubmitReportActivity. The "come_from" extra picks the source: "shineinfo", "comment", or
 * anything else, which is treated as a chat. onCreate reads the matching extras before initView
 * and initData, and initData previews only the chat case. onClick keeps one reason button checked
 * and records its label in options. Submit copies the typed reason only while the text box is
 * visible, which happens after the fourth option.
 */
package com.privolor.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.MessageBody;
import com.privolor.android.app.R;
import com.privolor.android.controller.adapter.ChatContentAdapter;
import com.privolor.android.controller.dao.GroupDao;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.domain.Chat;
import com.privolor.android.model.domain.Group;
import com.privolor.android.model.domain.Report;
import com.privolor.android.model.domain.Shine;

import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends BaseActivity {
	private ListView listView;
	private Chat chat;
	private Shine shine;
	private String type_id;
	private String obj_id;
	private String obj_content;
	private String come_from;
	private String user_name;
	private EditText et_text;
	private RadioButton rb_1, rb_2, rb_3, rb_4, rb_5, rb_6, rb_7, rb_8;
	private ArrayList<RadioButton> radioButtons;
	private Button submit;
	/**
	 * Both start empty; if no option is tapped, the report carries options "".
	 */
	private String reason = "";
	private String options = "";
	/**
	 * Indexed in the same order as rb_1 to rb_8 in onClick.
	 */
	private String[] strings = { "色情低俗", "政治敏感", "骚扰轰炸", "侵权", "虚假广告",
			"人身攻击", "欺诈骗钱", "其他" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		come_from = getIntent().getStringExtra("come_from");
		if ("shineinfo".equals(come_from)) {
			shine = (Shine) getIntent().getSerializableExtra("shine");
		} else if ("comment".equals(come_from)) {
			type_id = getIntent().getStringExtra("type_id");
			obj_id = getIntent().getStringExtra("obj_id");
			obj_content = getIntent().getStringExtra("obj_content");
			user_name = getIntent().getStringExtra("user_name");
		} else {
			chat = (Chat) getIntent().getSerializableExtra("chat");
			// chat_body holds JSON that is parsed into a MessageBody for the preview adapter.
			if(!TextUtils.isEmpty(chat.chat_body)){
				chat.msg_body=JSON.parseObject(chat.chat_body, MessageBody.class);
			}
		}
		initView();
		initData();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.lv_listview);
		et_text = (EditText) findViewById(R.id.et_text);
		rb_1 = (RadioButton) findViewById(R.id.rb_1);
		rb_2 = (RadioButton) findViewById(R.id.rb_2);
		rb_3 = (RadioButton) findViewById(R.id.rb_3);
		rb_4 = (RadioButton) findViewById(R.id.rb_4);
		rb_5 = (RadioButton) findViewById(R.id.rb_5);
		rb_6 = (RadioButton) findViewById(R.id.rb_6);
		rb_7 = (RadioButton) findViewById(R.id.rb_7);
		rb_8 = (RadioButton) findViewById(R.id.rb_8);
		// Gathered into a list so onClick can uncheck all but the tapped button.
		radioButtons = new ArrayList<RadioButton>();
		radioButtons.add(rb_1);
		radioButtons.add(rb_2);
		radioButtons.add(rb_3);
		radioButtons.add(rb_4);
		radioButtons.add(rb_5);
		radioButtons.add(rb_6);
		radioButtons.add(rb_7);
		radioButtons.add(rb_8);

		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Report report = new Report();
				// Text typed under the fourth option is dropped if another option was chosen
				// afterwards, because the box is then hidden.
				reason = et_text.getVisibility() == View.VISIBLE ? et_text.getText().toString() : "";
				if ("shineinfo".equals(come_from)) {
					// Shine reports use the fixed type "4" with empty from and obj_content.
					report.type_id = "4";
					report.obj_id = shine.shine_id;
					report.user_name = shine.user_nickname;
					report.from = "";
					report.obj_content = "";
					report.reason = reason;
					report.options = options;
				} else if ("comment".equals(come_from)) {
					report.type_id = type_id;
					report.obj_id = obj_id;
					report.from = "";
					report.obj_content = obj_content;
					report.user_name = user_name;
					report.reason = reason;
					report.options = options;
				} else {
					// For chats the type comes from the message type. from is filled only when the
					// chat's target IM id maps to a locally stored group.
					report.type_id = chat.chat_msg_type;
					Group group = GroupDao.getInstance().selectGroupByImId(
							chat.chate_to_im_id);
					if (group != null) {
						report.from = group.group_id;
					}
					report.obj_content = chat.chat_content;
					report.obj_id = chat.user_id;
					report.user_name = chat.user_info.user_nickname;
					report.options = options;
					report.reason = reason;
				}
				Intent intent = new Intent(mActivity, SubmitReportActivity.class);
				intent.putExtra("report", report);
				startActivity(intent);
				// The report screen is closed once submission moves to SubmitReportActivity.
				finish();
			}
		});
	}

	private void initData() {
		List<Chat> chats = new ArrayList<Chat>();
		if (chat != null) {
			// A chat_ext_type of -1 skips the preview list.
			if (chat.chat_ext_type != -1) {
				chats.add(chat);
				ChatContentAdapter chatContentAdapter = new ChatContentAdapter(
						ChatActivity.getChatActivity(), chats);
				listView.setAdapter(chatContentAdapter);
			}
		}
	}

	public void onClick(View view) {

		// Radio buttons act exclusively by hand: every button whose id differs from the tapped
		// view is unchecked.
		for (RadioButton rb : radioButtons) {
			if (rb.getId() != view.getId()) {
				rb.setChecked(false);
			}
		}
		switch (view.getId()) {
		case R.id.rb_1:
			options = strings[0];
			et_text.setVisibility(View.GONE);
			break;
		case R.id.rb_2:
			options = strings[1];
			et_text.setVisibility(View.GONE);
			break;
		case R.id.rb_3:
			options = strings[2];
			et_text.setVisibility(View.GONE);
			break;
		case R.id.rb_4:
			options = strings[3];
			// The fourth option is the only one that shows the free-text box.
			et_text.setVisibility(View.VISIBLE);
			break;
		case R.id.rb_5:
			options = strings[4];
			et_text.setVisibility(View.GONE);
			break;
		case R.id.rb_6:
			options = strings[5];
			et_text.setVisibility(View.GONE);
			break;
		case R.id.rb_7:
			options = strings[6];
			et_text.setVisibility(View.GONE);
			break;
		case R.id.rb_8:
			options = strings[7];
			et_text.setVisibility(View.GONE);
			break;
		}
	}

	public void finish(View v) {
		finish();
	}

	@Override
	protected boolean Condition() {
		return true;
	}
}
