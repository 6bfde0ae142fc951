/*
 * Opens a bottom dialog of actions when a chat message is long-pressed: report, share, delete and
 * copy. Report and share start other activities with the Chat as an extra. Delete hands the Chat
 * to ChatActivity's handler, and copy puts the message text on the clipboard. Each action then
 * dismisses the dialog. Which actions appear depends on the sender and on chat_ext_type.
 */
package com.privolor.android.controller.listener;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.privolor.android.app.R;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.domain.Chat;
import com.privolor.android.view.activity.AllGroupsActivity;
import com.privolor.android.view.activity.ChatActivity;
import com.privolor.android.view.activity.ReportActivity;

public class ChatLongClickListener implements View.OnLongClickListener {

	/**
	 * The activity is fetched once, when the listener is built, so ChatActivity.getChatActivity()
	 * must already return the chat screen at that point. Every dialog and intent uses it.
	 */
	private ChatActivity activity = ChatActivity.getChatActivity();
	private Chat chat;

	public ChatLongClickListener(Chat chat) {
		this.chat = chat;
	}

	private AlertDialog dialog;
	private TextView report;
	private TextView share;
	private TextView delete;
	private TextView copy;

	@Override
	public boolean onLongClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		dialog = builder.create();
		View contentView = View.inflate(activity,
				R.layout.edit_chat_pop_window, null);
		report = (TextView) contentView.findViewById(R.id.report);
		share = (TextView) contentView.findViewById(R.id.share);
		delete = (TextView) contentView.findViewById(R.id.delete);
		copy = (TextView) contentView.findViewById(R.id.copy);

		report.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 跳转举报界面
				Intent intent = new Intent(activity, ReportActivity.class);
				chat.chat_msg_type = "8";
				if (null != chat.msg_body) {
					// msg_body is serialized to JSON into chat_body and then cleared. This changes
					// the captured Chat itself, so a later report or share tap finds msg_body null
					// and keeps the chat_body already written. Report also overwrites
					// chat_msg_type on that same object.
					chat.chat_body = JSON.toJSONString(chat.msg_body);
					chat.msg_body = null;
				}
				 
				intent.putExtra("chat", chat);
				
				activity.startActivity(intent);
				if(null != dialog){
					dialog.dismiss();
				}

			}
		});
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 跳转选择分享界面
				Intent intent = new Intent(activity, AllGroupsActivity.class);
				if (null != chat.msg_body) {
					chat.chat_body = JSON.toJSONString(chat.msg_body);
					chat.msg_body = null;
				}
				intent.putExtra("send_chat", chat);
				activity.startActivity(intent);
				
				if (null != dialog) {
					dialog.dismiss();
				}
			}
		});
		// 删除单条聊天记录
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = Message.obtain();
				// The Chat is posted to ChatActivity's handler with what set to 204 and is not
				// removed here; that handler does the deletion.
				msg.what = 204;
				msg.obj = chat;
				activity.handler.sendMessage(msg);
				if (null != dialog) {
					dialog.dismiss();
				}

			}
		});
		// 复制聊天记录
		copy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 复制聊天记录
				@SuppressWarnings("deprecation")
				ClipboardManager clip = (ClipboardManager) activity
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(chat.chat_content);
				if (null != dialog) {
					dialog.dismiss();
				}
			}
		});

		// Report is hidden when the sender id equals the logged-in user's IM login name or the
		// fixed id 10005.
		if (WaveApplication.getInstance().getUser_2().im_login_name
				.equals(chat.chat_from_im_id)
				|| "10005".equals(chat.chat_from_im_id)) {
			report.setVisibility(View.GONE);
		} else {
			report.setVisibility(View.VISIBLE);
		}

		// 仅文本消息可复制
		if (chat.chat_ext_type == 0) {
			copy.setVisibility(View.VISIBLE);
		} else {
			copy.setVisibility(View.GONE);
		}
		
		// Share is hidden for ext types 1, 2, 4, 28, 29 and 30 and shown for every other value.
		if(chat.chat_ext_type==28 || chat.chat_ext_type==29|| chat.chat_ext_type==30 || chat.chat_ext_type==1 || chat.chat_ext_type==4 || chat.chat_ext_type==2){
			share.setVisibility(View.GONE);
		}else{
			share.setVisibility(View.VISIBLE);
		}

		dialog = builder.create();
		dialog.setView(contentView);

		dialog.getWindow().setGravity(Gravity.BOTTOM);

		dialog.show();

		WindowManager wManager = activity.getWindowManager();
		Display display = wManager.getDefaultDisplay();

		android.view.WindowManager.LayoutParams attributes = dialog.getWindow()
				.getAttributes();
		// The width is set to the full display width after show(), by reading the dialog window's
		// attributes and writing them back.
		attributes.width = display.getWidth();

		dialog.getWindow().setAttributes(attributes);

		return true;
	}
}
