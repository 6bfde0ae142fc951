/*
 * A chat screen for one conversation (a group or a private chat) passed in as the "group" extra.
 * It shows the latest page of that conversation, with older pages loaded on pull, and sends text,
 * expressions and cards. The list `data` is shared with the adapter: incoming chats from
 * `handler`, local sends and pulled pages all go into it, then the adapter is refreshed. onCreate
 * must run its steps in order, because the title needs `group`, and sending needs the
 * conversation, adapter and list set up by initData. Each send is shown at once, delivered on a
 * background thread, and its status is updated on the UI thread.
 */
package com.privolor.android.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.adapter.ChatContentAdapter;
import com.privolor.android.controller.dao.GroupDao;
import com.privolor.android.controller.holder.ExpressionHolder;
import com.privolor.android.controller.utils.BeanUtils;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.SmileUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.base.BaseHolder;
import com.privolor.android.model.base.BaseListViewAdapter;
import com.privolor.android.model.domain.Card;
import com.privolor.android.model.domain.Chat;
import com.privolor.android.model.domain.Group;
import com.privolor.android.model.domain.Shine;
import com.privolor.android.model.domain.User;
import com.privolor.android.model.view.ChatListView;
import com.privolor.android.model.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面: 一个群或私聊的会话, 发送文字、表情和卡片(商品、清单、晒单及分享来的卡片)
 */
public class ChatActivity extends BaseActivity {

	/**
	 * The screen other code reaches through getChatActivity. It is set in onCreate and onResume
	 * and cleared in onDestroy only if it still points at this instance, so destroying an older
	 * chat screen does not clear a newer one.
	 */
	private static ChatActivity chatActivity;
	private static final int PAGE_SIZE = 20;
	/**
	 * Request codes for the pickers; onActivityResult chooses the card kind by resultCode (11, 22,
	 * 10), not by these values.
	 */
	private static final int GOODS = 1;
	private static final int ORDER = 2;
	private static final int SHINE = 3;

	private Group group;
	private EMConversation conversation;
	private List<Chat> data = new ArrayList<Chat>();
	private ChatContentAdapter adapter;
	/**
	 * Conversation index of the oldest message shown; older ones come with a pull.
	 */
	private int first;
	/**
	 * Time of the last send in ms, set by send, so cards and prepared messages also count toward
	 * the send interval checked in sendText.
	 */
	private long last_send_time;

	private TitleView tv_titleview;
	private ChatListView lv_chat;
	private EditText et_content;
	private TextView tv_expression;
	private TextView tv_more;
	private TextView tv_send;
	private GridView gv_expression;
	private LinearLayout ll_more;

	/**
	 * 203 append a Chat, 204 delete a Chat, 208 group renamed, 209 somebody pulled into a group.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 203: {
				Chat chat = (Chat) msg.obj;
				// Only chats sent to or from this conversation's IM id are shown; the rest are
				// ignored. The conversation is marked read because the message is now on screen.
				if (group.group_im_id.equals(chat.chate_to_im_id)
						|| group.group_im_id.equals(chat.chat_from_im_id)) {
					addChat(chat);
					conversation.markAllMessagesAsRead();
				}
				break;
			}
			case 204: {
				Chat chat = (Chat) msg.obj;
				// The chat is removed from the list by equals, and the stored message by its
				// message id.
				data.remove(chat);
				conversation.removeMessage(chat.chat_msg_id);
				adapter.notifyDataSetChanged();
				break;
			}
			case 208: {
				Group renamed = (Group) msg.obj;
				if (group.group_id.equals(renamed.group_id)) {
					group.group_name = renamed.group_name;
					tv_titleview.setTitle(group.group_name);
				}
				break;
			}
			case 209: {
				Group pulled = (Group) msg.obj;
				if (group.group_im_id.equals(pulled.group_im_id)) {
					// Builds a local notice chat with ext type 32 from the pulled group's text. It
					// is only added to the list, never sent through the chat manager.
					Chat chat = new Chat();
					chat.chat_ext_type = 32;
					chat.chat_from_im_id = WaveApplication.getInstance().getUser_2().user_id;
					chat.chate_to_im_id = pulled.group_im_id;
					chat.chat_content = pulled.group_tittle_1;
					if ("true".equals(pulled.is_my)) {
						chat.last_chat_content = "is_my";
					}
					addChat(chat);
				}
				break;
			}
			default:
				break;
			}
		}
	};

	public static ChatActivity getChatActivity() {
		return chatActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		chatActivity = this;
		group = (Group) getIntent().getSerializableExtra("group");
		initView();
		initData();
		initListener();
		sendPrepared();
	}

	private void initView() {
		tv_titleview = (TitleView) findViewById(R.id.tv_titleview);
		lv_chat = (ChatListView) findViewById(R.id.lv_chat);
		et_content = (EditText) findViewById(R.id.et_content);
		tv_expression = (TextView) findViewById(R.id.tv_expression);
		tv_more = (TextView) findViewById(R.id.tv_more);
		tv_send = (TextView) findViewById(R.id.tv_send);
		gv_expression = (GridView) findViewById(R.id.gv_expression);
		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		tv_titleview.setTitle(group.group_name);
		tv_titleview.setRightVisibility();
		tv_titleview.setRightTitle("详情");
	}

	private void initData() {
		conversation = EMChatManager.getInstance().getConversation(group.group_im_id);
		adapter = new ChatContentAdapter(this, data);
		lv_chat.setAdapter(adapter);

		// 最近的 PAGE_SIZE 条
		int total = 0;
		// The message count is found by probing indexes until getMessage returns null.
		while (conversation.getMessage(total) != null) {
			total++;
		}
		// Keeps the newest PAGE_SIZE messages: with 45 stored messages, first is 25 and indexes 25
		// to 44 are shown; with 8, first is 0 and all are shown.
		first = Math.max(0, total - PAGE_SIZE);
		for (int i = first; i < total; i++) {
			data.add(BeanUtils.EMMessage2Chat(conversation.getMessage(i)));
		}
		adapter.notifyDataSetChanged();
		// Selecting past the last row scrolls the list to the newest message.
		lv_chat.setSelection(data.size());
		conversation.markAllMessagesAsRead();

		gv_expression.setAdapter(new BaseListViewAdapter<String>(SmileUtils.getExpressionNames()) {
			@Override
			public BaseHolder getHolder() {
				return new ExpressionHolder(mActivity);
			}
		});

		// 从群卡片、搜索、邀请进入且本地还没有这个会话时, 加入它
		if (getIntent().getBooleanExtra("is_invite", false)
				&& GroupDao.getInstance().selectGroupById(group.group_id) == null) {
			// The join only happens when the extra asks for it and the group is not stored locally
			// yet.
			joinGroup();
		}
	}

	private void initListener() {
		tv_titleview.setLeftOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_titleview.setRightOnclick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAllMenu();
				Intent intent = new Intent(mActivity, GroupInfoActivity.class);
				intent.putExtra("group", group);
				startActivity(intent);
			}
		});

		// 下拉加载更早的聊天记录
		lv_chat.setOnRefreshListener(new ChatListView.OnRefreshListener() {
			@Override
			public void onPullRefresh() {
				// Loads the page just before `first`: with first 25, from is 5 and indexes 5 to 24
				// are prepended. When first is already 0 nothing is added, and the pull just
				// finishes.
				int from = Math.max(0, first - PAGE_SIZE);
				List<Chat> older = new ArrayList<Chat>();
				for (int i = from; i < first; i++) {
					older.add(BeanUtils.EMMessage2Chat(conversation.getMessage(i)));
				}
				first = from;
				data.addAll(0, older);
				adapter.notifyDataSetChanged();
				// Selecting the count of prepended rows keeps the message that was at the top in
				// view instead of jumping to the oldest one.
				lv_chat.setSelection(older.size());
				lv_chat.onRefreshFinshed();
			}
		});

		tv_expression.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The visibility is read before closeAllMenu hides both panels, so a second tap
				// closes the panel and a tap on the other button switches panels.
				boolean show = gv_expression.getVisibility() != View.VISIBLE;
				closeAllMenu();
				gv_expression.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
		tv_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean show = ll_more.getVisibility() != View.VISIBLE;
				closeAllMenu();
				ll_more.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
		gv_expression.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = (String) parent.getItemAtPosition(position);
				et_content.append(SmileUtils.getSmiledText(mActivity, SmileUtils.getExpressionText(name)));
			}
		});
		tv_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText();
			}
		});

		findViewById(R.id.tv_goods).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAllMenu();
				Intent intent = new Intent(mActivity, MyProductActivity.class);
				intent.putExtra("come_from", MyProductActivity.FROM_EXTRA);
				startActivityForResult(intent, GOODS);
			}
		});
		findViewById(R.id.tv_order).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAllMenu();
				Intent intent = new Intent(mActivity, MyListActivity.class);
				intent.putExtra("come_from", MyListActivity.FROM_EXTRA);
				startActivityForResult(intent, ORDER);
			}
		});
		findViewById(R.id.tv_shine).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAllMenu();
				startActivityForResult(new Intent(mActivity, CreateShineActivity.class), SHINE);
			}
		});
	}

	/**
	 * 打开时要发送的内容: 分享来的 sendChat, 或 message_type 指定的晒单/商品
	 */
	private void sendPrepared() {
		// A shared sendChat is sent first; a message_type card may then also be sent on the same
		// opening.
		Chat sendChat = (Chat) getIntent().getSerializableExtra("sendChat");
		if (sendChat != null) {
			send(sendChat.chat_content, sendChat.chat_exts);
		}
		String message_type = getIntent().getStringExtra("message_type");
		if ("is_shine".equals(message_type)) {
			Shine shine = (Shine) getIntent().getSerializableExtra("shine");
			shine.msg_type = 4;
			send("分享了一个晒单", shine);
		} else if ("is_good".equals(message_type)
				&& getIntent().getSerializableExtra("good") != null) {
			Card good = (Card) getIntent().getSerializableExtra("good");
			good.msg_type = 3;
			send("分享了一个商品", good);
		}
	}

	/**
	 * 发送输入框里的文字(含表情), 受发送间隔和敏感词限制
	 */
	private void sendText() {
		String text = et_content.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			return;
		}
		// Rejects a send that comes within the application's message interval of the previous one;
		// the typed text is kept.
		if (System.currentTimeMillis() - last_send_time < WaveApplication.getInstance().getMsgInterval()) {
			UIUtils.showToastSafe("说话太快了，歇一会儿再发吧");
			return;
		}
		SharedPreferences spf = getSharedPreferences("_startup", 0);
		// Words from the error list block the send. Words from the warning list below only show a
		// toast, and the text is still sent.
		if (containsWord(text, spf.getString("filter_error_words", ""))) {
			UIUtils.showToastSafe("消息含有违禁词，不能发送");
			return;
		}
		if (containsWord(text, spf.getString("filter_warning_words", ""))) {
			UIUtils.showToastSafe("请文明聊天");
		}
		send(text, null);
		et_content.setText("");
	}

	/**
	 * Word lists are stored as one string, words separated by '|'.
	 */
	private boolean containsWord(String text, String words) {
		// The list is split on '|' as a regex, so the bar is escaped; empty pieces from doubled or
		// trailing bars are skipped rather than matching every text.
		for (String word : words.split("\\|")) {
			if (!TextUtils.isEmpty(word) && text.contains(word)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sends a text message; a card travels as customInfo (its msg_type tells the receiver the
	 * kind), the sender as userInfo.
	 */
	private void send(String content, Card card) {
		final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		if (card != null) {
			message.setAttribute("customInfo", JSON.toJSONString(card));
		}
		User info = new User();
		info.user_id = user.user_id;
		info.user_nickname = user.user_nickname;
		info.user_avatar_img = user.user_avatar_img;
		message.setAttribute("userInfo", JSON.toJSONString(info));
		// Chat types "1" and "12" are one-to-one chats; every other type is sent as a group chat,
		// addressed to group_im_id in both cases.
		if ("1".equals(group.chat_type) || "12".equals(group.chat_type)) {
			message.setChatType(EMMessage.ChatType.Chat);
		} else {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.setReceipt(group.group_im_id);

		// The chat is listed at once with status 2, before the network call. The thread below sets
		// status 1 on success or 0 on failure on this same object, so the listed row changes when
		// the adapter refreshes.
		final Chat chat = BeanUtils.EMMessage2Chat(message);
		chat.chat_status = 2;
		addChat(chat);
		last_send_time = System.currentTimeMillis();
		// Refreshes the stored last-message time of this conversation as soon as the message is
		// queued, whether or not delivery succeeds.
		GroupDao.getInstance().upDataGroupLastMsgTime(group.group_im_id);

		new Thread() {
			public void run() {
				try {
					// sendMessage blocks, so it runs off the UI thread; the adapter may only be
					// refreshed on the UI thread, hence runOnUiThread.
					EMChatManager.getInstance().sendMessage(message);
					chat.chat_status = 1;
				} catch (EaseMobException e) {
					e.printStackTrace();
					chat.chat_status = 0;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}

	private void addChat(Chat chat) {
		data.add(chat);
		adapter.notifyDataSetChanged();
		lv_chat.setSelection(data.size());
	}

	/**
	 * 加入群(私聊直接存入本地会话列表)
	 */
	private void joinGroup() {
		// Private chats have no server-side membership, so they are only saved locally.
		if ("1".equals(group.chat_type) || "12".equals(group.chat_type)) {
			GroupDao.getInstance().addGroup(group);
			return;
		}
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "groupjoin", new WaveHttpUtils.NetWorkCallBack() {

			@Override
			public void setRequestParams(RequestParams params) {
				params.setHeader("uniqid", user.uniqid);
				params.addBodyParameter("group_id", group.group_id);
			}

			@Override
			public void onSuccess(String json) {
				// An errorno of 0 means the join succeeded; the group is then stored with the
				// current time as its last message time so it sorts as recent. Any other errorno
				// shows the server's message.
				if (JsonUtils.getErrorno(json) == 0) {
					group.last_msg_time = String.valueOf(System.currentTimeMillis());
					GroupDao.getInstance().addGroup(group);
				} else {
					UIUtils.showToastSafe(JsonUtils.getShowMsg(json));
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				UIUtils.showToastSafe("网络异常");
			}
		});
	}

	/**
	 * 关闭表情、更多面板和软键盘
	 */
	public void closeAllMenu() {
		gv_expression.setVisibility(View.GONE);
		ll_more.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Without result data there is no card to send.
		if (intent == null) {
			return;
		}
		// 11 商品, 22 清单, 10 晒单
		if (resultCode == 11) {
			Card good = (Card) intent.getSerializableExtra("good");
			good.msg_type = 3;
			send("分享了一个商品", good);
		} else if (resultCode == 22) {
			Card order = (Card) intent.getSerializableExtra("order");
			order.msg_type = 5;
			send("分享了一个清单", order);
		} else if (resultCode == 10) {
			Shine shine = (Shine) intent.getSerializableExtra("shine");
			shine.msg_type = 4;
			send("分享了一个晒单", shine);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		chatActivity = this;
		// The application flag is true only while this screen is in the foreground; onPause clears
		// it.
		WaveApplication.is_chat = true;
		conversation.markAllMessagesAsRead();
	}

	@Override
	protected void onPause() {
		super.onPause();
		WaveApplication.is_chat = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.release();
		if (chatActivity == this) {
			chatActivity = null;
		}
	}

	@Override
	protected boolean Condition() {
		return true;
	}

}
