/*
 * Listens for incoming EaseMob chat events for as long as the service runs, keeps the local
 * conversation tables current, and forwards each message to whichever screens are showing. Live
 * and offline messages go through receiveMessage, which turns a message into a Chat and makes sure
 * a local Group row exists, creating private ones locally and fetching unknown groups over HTTP.
 * It then bumps the conversation's last-message time, sends handler messages to the chat, home and
 * group screens, and may post a system notification. CMD messages are dispatched on their "type"
 * attribute, covering bans, message deletion, expiry, invites, renames, new conversations and
 * removals. The static flags on WaveApplication (is_chat, is_home, is_group, ban_user) decide what
 * is forwarded or notified.
 */
package com.privolor.android.controller.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSON;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.dao.GroupDao;
import com.privolor.android.controller.dao.InviteDao;
import com.privolor.android.controller.utils.BeanUtils;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.domain.Chat;
import com.privolor.android.model.domain.Goods;
import com.privolor.android.model.domain.Group;
import com.privolor.android.model.domain.User;
import com.privolor.android.view.activity.BanActivity;
import com.privolor.android.view.activity.ChatActivity;
import com.privolor.android.view.activity.HomeActivity;
import com.privolor.android.view.fragment.GroupFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Started service whose only job is to own the event listener; the listener and the mutable fields
 * below are touched only from its callbacks.
 */
public class ReceiveMessageService extends Service {

	/**
	 * Last converted message; receiveMessage overwrites it on every call and returns it.
	 */
	private Chat chat;
	/**
	 * Group built by the most recent type "4" CMD; it is reused when the next type "4" carries the
	 * same group_id.
	 */
	private Group group;
	/**
	 * Dialog text for a type "7" CMD, read later by a runnable on the UI thread.
	 */
	private String msg_content;
	/**
	 * Kept so onDestroy can unregister the same instance that was registered.
	 */
	private EMEventListener eventListener;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The listener is registered before the SDK is told the app has initialized, so it is in
		// place for the events that follow.
		this.registMessageReceiveListener();
		EMChat.getInstance().setAppInited();
	}

	@Override
	public void onDestroy() {
		// Unregisters the listener stored at registration so a destroyed service receives no
		// further events.
		EMChatManager.getInstance().unregisterEventListener(eventListener);
		super.onDestroy();
	}

	/**
	 * 注册新消息监听
	 */
	private void registMessageReceiveListener() {
		EMChatManager.getInstance().registerEventListener(
				eventListener = new EMEventListener() {
					@Override
					public void onEvent(EMNotifierEvent event) {
						EMMessage message = null;
						// message stays null when the data is not a single EMMessage, as with the
						// offline event, whose data is a list.
						if (event.getData() instanceof EMMessage) {
							message = (EMMessage) event.getData();
						}
						
						switch (event.getEvent()) {
						case EventNewMessage:
							// A null result means the message belongs to a group not yet stored;
							// the HTTP callback in receiveMessage then sets that group's last
							// message itself.
							Chat chat = receiveMessage(message);
							//刷新消息 判断是否为群聊消息
							if(chat != null){
								Group group = null;
								// For a single chat the conversation is keyed by the sender's IM
								// id; for a group chat the recipient id is the group's IM id.
								if(message.getChatType() == EMMessage.ChatType.Chat){
									group = GroupDao.getInstance().selectGroupByImId(chat.chat_from_im_id);
								}else{
									group = GroupDao.getInstance().selectGroupByImId(chat.chate_to_im_id);
								}
								// The last message is stored as a fresh conversion with its body
								// cleared before the row is rewritten.
								group.last_msg = BeanUtils.EMMessage2Chat(message);
								group.last_msg.msg_body = null;
								GroupDao.getInstance().motifyGroup(group);
							}
							break;
							
						// CMD 消息（封号等）
						case EventNewCMDMessage:
							receiveCMDMessage(message);
							break;
							
						//收到离线消息	
						case EventOfflineMessage:
							// Offline delivery is a batch; each entry is routed as if it had
							// arrived live.
							List<EMMessage> messages =(List<EMMessage>) event.getData();
							if(messages != null && messages.size()>0){
								for(EMMessage emMessage : messages){
									// CMD entries are recognized by the name of their type.
									if(emMessage.getType().toString().equals("CMD")){
										receiveCMDMessage(emMessage);
									}else{
										Chat chat2 = receiveMessage(emMessage);
										if(chat2 != null){
											// Besides what receiveMessage already forwarded, each
											// offline chat message is also sent with code 203 to
											// the chat activity when one exists.
											ChatActivity chatActivity = ChatActivity.getChatActivity();
											Message msg = Message.obtain();
											msg.what = 203;
											msg.obj = chat2;
											if (chatActivity != null) chatActivity.handler.sendMessage(msg);
										}
									}
								}
							}
							break;
							
						default:
							break;
						}
					}
				});
	}
	
	/**
	 * CMD 类型消息的处理
	 * @param message
	 * */
	private void receiveCMDMessage(EMMessage message){
		
		try {
			// Every attribute lookup in the branches below can throw EaseMobException, which
			// abandons the rest of the branch and is logged at the bottom.
			String type = message.getStringAttribute("type");
			//封号 通知
			if("1".equals(type)){
				// Type "1": ban. The reason and remaining time go to BanActivity, and ban_user is
				// set so receiveMessage stops posting notifications.
				String blocklist_reason = message.getStringAttribute("blocklist_reason");
				int remain_time =  message.getIntAttribute("remain_time");
				
				Intent intent = new Intent(this,BanActivity.class);
				intent.putExtra("blocklist_reason", blocklist_reason);
				intent.putExtra("remain_time", remain_time);
				// NEW_TASK is required because the activity is started from a service context, not
				// from an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				//标记状态为封号状态
				WaveApplication.ban_user = true;
				startActivity(intent);
				
			}else if("2".equals(type)){
				//删除消息
				String json = message.getStringAttribute("msg_id");
				// msg_id holds a JSON array of message ids; each one is removed from the
				// conversation named by im_id.
				List<String> msg_id = JSON.parseArray(json, String.class);
				String im_id = message.getStringAttribute("im_id");
				for(String id : msg_id){
					EMChatManager.getInstance().getConversation(im_id).removeMessage(id);
				}
				
			}else if("3".equals(type)){
				//群已到期，只能浏览，不可设置
				String group_im_id = message.getStringAttribute("group_im_id");
				// Type "3": the stored group is flagged with 1 through motifyGroupIsAble; groups
				// not stored locally are ignored.
				if(GroupDao.getInstance().selectGroupByImId(group_im_id) != null){
					GroupDao.getInstance().motifyGroupIsAble(group_im_id, 1);
				}
				
			}else if("4".equals(type)){
				//拉人进群
				EMChatManager.getInstance().saveMessage(message,true);
				// The numeric group_id attribute is turned into a string so it can be compared
				// with the cached group's id.
				String group_id = String.valueOf(message.getIntAttribute("group_id"));
				
				// A new Group is built only when the cached one is missing or belongs to another
				// group; otherwise only user_id is refreshed.
				if(group == null || !group.group_id.equals(group_id)){
					group = new Group();
					group.group_id = group_id;
					group.group_im_id = message.getStringAttribute("group_im_id");
					group.group_logo = message.getStringAttribute("group_logo");
					group.group_name = message.getStringAttribute("group_name");
					group.group_type_id = message.getStringAttribute("group_type_id");
					group.pull_user_id = message.getStringAttribute("pull_user_id");
					group.pull_user_nickname = message.getStringAttribute("pull_user_nickname");
					group.userinfo = message.getStringAttribute("user_nickname");
				}
				// Title rule: if the current user did the pulling, "你" plus msg1; if the current
				// user was pulled, msg2 and is_my "true"; otherwise the puller's nickname plus
				// msg1.
				group.user_id = String.valueOf(message.getIntAttribute("user_id"));
				
				//拉与被拉 群标题处理
				if(group.pull_user_id.equals(WaveApplication.getInstance().getUser_2().user_id)){
					group.is_my ="false";
					group.group_tittle_1 = "你"+message.getStringAttribute("msg1");
				}else if(group.user_id.equals(WaveApplication.getInstance().getUser_2().user_id)){
					group.is_my ="true";
					group.group_tittle_1 = message.getStringAttribute("msg2");
				}else{
					group.is_my ="false";
					group.group_tittle_1 = group.pull_user_nickname+message.getStringAttribute("msg1");
				}
				group.chat_type = "0";
					
				// The row is stored first, then the chat activity gets code 209 with the group,
				// and finally the last-message time is bumped.
				GroupDao.getInstance().addGroup(group);
				Message msg = Message.obtain();
				msg.what = 209;
				msg.obj = group;
				if (ChatActivity.getChatActivity() != null) ChatActivity.getChatActivity().handler.sendMessage(msg);
				GroupDao.getInstance().upDataGroupLastMsgTime(group.group_im_id);
				
			}else if("5".equals(type)){
				//更改名称
				EMChatManager.getInstance().saveMessage(message,true);
				String group_id = message.getStringAttribute("group_id");
				String group_name = message.getStringAttribute("group_name");
				String user_id = message.getStringAttribute("user_id");
				String user_nickname = message.getStringAttribute("user_nickname");
				String msg = message.getStringAttribute("msg");
				
				//群对象
				Group group = GroupDao.getInstance().selectGroupById(group_id);
				// The name is updated by id even when no local row exists; in that case the branch
				// stops without any screen update.
				GroupDao.getInstance().updataGroupName(group_id, group_name);
				if(group == null) return;
				group.group_name = group_name;
				if(user_id.equals(WaveApplication.getInstance().getUser_2().user_id)){
					group.group_tittle_1 = "你"+msg;
				}else{
					group.group_tittle_1 = user_nickname+msg;
				}
				
				Message messag = Message.obtain();
				messag.what = 208;
				messag.obj = group;
				if (ChatActivity.getChatActivity() != null) ChatActivity.getChatActivity().handler.sendMessage(messag);
				GroupDao.getInstance().upDataGroupLastMsgTime(group.group_im_id);
				
				// A local Chat with ext type 32, carrying the new title as its content, is sent
				// with code 203 so the open chat can show the rename.
				Chat CMDchat = new Chat();
				CMDchat.chate_to_im_id = group.group_im_id;
				CMDchat.chat_ext_type = 32;
				CMDchat.chat_from_im_id = WaveApplication.getInstance().getUser_2().user_id;
				CMDchat.chat_content = group.group_tittle_1;
				
				Message msg2 = Message.obtain();
				msg2.what = 203;
				msg2.obj = CMDchat;
				if (ChatActivity.getChatActivity() != null) ChatActivity.getChatActivity().handler.sendMessage(msg2);
				
			}else if("6".equals(type)){
				//删除群
				String json = message.getStringAttribute("group_im_ids");
				 // group_im_ids is a JSON array string; converting it to String[] lets all of them
				 // be deleted in one call.
				 String[] im_ids =  JSON.parseArray(json, String.class).toArray(new String[0]);
				 GroupDao.getInstance().deleteGroup(im_ids);
				 
			}else if("7".equals(type)){
				//消息dialog显示
				msg_content = message.getStringAttribute("show_msg");
				// The dialog is opened through BaseActivity.mActivity on its UI thread; any
				// exception raised while scheduling it is ignored.
				try {
					BaseActivity.mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							BaseActivity.getDialog(msg_content);
						}
					});
				} catch (Exception e) {
				}
				
			}else if("8".equals(type)){
				//商品详情 生成会话
				User user = JSON.parseObject(message.getStringAttribute("userInfo"), User.class);
				// goods stays null unless customInfo parses, and the finally block picks the
				// greeting text from that.
				Goods goods = null;
				
				if(user != null && !TextUtils.isEmpty(user.user_id)){
					// A conversation is created only when neither GroupDao nor InviteDao already
					// holds one for this user id.
					if(GroupDao.getInstance().selectGroupById(user.user_id) == null && 
							InviteDao.getInstance().selectGroupById(user.user_id)== null){
						Group group = new Group();
						
						//尝试解析数据
						try {
							// When the parsed goods has a goods_id, its fields go into the group
							// and a "shared a product" message is imported before the greeting.
							goods = JSON.parseObject(message.getStringAttribute("customInfo"), Goods.class);
							if(goods != null && !TextUtils.isEmpty(goods.goods_id)){
								group.goods_id = goods.goods_id;
								group.goods_image = goods.goods_image;
								group.goods_name = goods.goods_name;
								
								//处理生成IM数据本地缓存数据
								EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
								//设置消息body
								String minMsg = "分享了一个商品";
								//自定义扩展信息
								TextMessageBody body = new TextMessageBody(minMsg);
								// The message is written as sent from the other user to the
								// current user, carrying both JSON attributes, and is added to
								// that user's conversation.
								msg.addBody(body);
								msg.setAttribute("customInfo", JSON.toJSONString(goods));
								msg.setAttribute("userInfo", JSON.toJSONString(user));
								msg.setFrom(user.user_id);
								msg.setTo(WaveApplication.getInstance().getUser_2().user_id);
								msg.setMsgTime(System.currentTimeMillis());
								EMChatManager.getInstance().importMessage(msg, false);
								EMChatManager.getInstance().getConversation(user.user_id).addMessage(msg);
							}
							
						} catch (Exception e) {
							// Returning from the catch still runs the finally block, so the
							// greeting and the InviteDao row are written even when parsing fails.
							return;
						}finally{
							//处理生成IM数据本地缓存数据
							EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
							//设置消息body
							String minMsg = null;
							//自定义扩展信息
							TextMessageBody body = null;
							// Example: with goods_id present the greeting asks about the product;
							// with no goods it asks to chat. Either text becomes show_msg.
							if(goods != null &&!TextUtils.isEmpty(goods.goods_id) ){
								minMsg = "Hi，我是"+user.user_nickname+"，想问问你这个商品怎么样？";
								body = new TextMessageBody(minMsg);
								group.show_msg = minMsg;
							}else{
								minMsg = "Hi，我是"+user.user_nickname+"，想和你聊聊";
								body = new TextMessageBody(minMsg);
								group.show_msg = minMsg;
							}
							msg.addBody(body);
							msg.setAttribute("userInfo", JSON.toJSONString(user));
							msg.setFrom(user.user_id);
							msg.setTo(WaveApplication.getInstance().getUser_2().user_id);
							msg.setMsgTime(System.currentTimeMillis());
							EMChatManager.getInstance().importMessage(msg, false);
							EMChatManager.getInstance().getConversation(user.user_id).addMessage(msg);
							
							// The user id serves as group_id, group_im_id and user_id; chat_type
							// "1" marks a private conversation, the same value receiveMessage
							// uses.
							group.group_id = user.user_id;
							group.group_im_id =user.user_id;
							group.user_id = user.user_id;
							group.user_nickname = user.user_nickname;
							group.user_avatar_img = user.user_avatar_img;
							group.group_name = user.user_nickname;
							group.group_logo = user.user_avatar_img;
							group.chat_type = "1";
							InviteDao.getInstance().addGroup(group);
						}
					}
				}
				
			}else if("9".equals(type)){
				//对方将 你 删除
				String user_id = message.getStringAttribute("user_id");
				// Type "9": removes the conversation whose IM id equals the given user_id.
				GroupDao.getInstance().delGroupByImId(user_id);
			}else if("10".equals(type)){
				//新群会话推送
				String group_id = message.getStringAttribute("group_id");
				// Type "10": a new group conversation is saved to InviteDao only when neither
				// table has this group_id.
				if(GroupDao.getInstance().selectGroupById(group_id) == null && InviteDao.getInstance().selectGroupById(group_id)== null){
					Group group = new Group();
					group.group_id = group_id;
					group.group_im_id = message.getStringAttribute("group_im_id");
					group.user_id = message.getStringAttribute("user_id");
					group.user_nickname =  message.getStringAttribute("user_nickname");
					group.user_avatar_img =message.getStringAttribute("user_avatar_img");
					group.group_name = message.getStringAttribute("group_name");
					group.show_msg = message.getStringAttribute("show_msg");
					group.chat_type = "0";
					// Each logo string is copied; an entry that fails getString is logged and
					// skipped, and a null or empty array leaves group_logos unset.
					JSONArray jsonArray = message.getJSONArrayAttribute("group_logos");
					if(jsonArray != null && jsonArray.length()>0){
						ArrayList<String> logos = new ArrayList<>();
						for (int i = 0; i < jsonArray.length(); i++) {
							try {
								logos.add(jsonArray.getString(i));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						group.group_logos = logos;
					}
					InviteDao.getInstance().addGroup(group);
				}
			}
		} catch (EaseMobException e) {
			// Changes made before the failing lookup stay in place; nothing is rolled back.
			e.printStackTrace();
		}
	}
	

	/**
	 * 收到消息后的处理
	 * @param message
	 * */
	private Chat receiveMessage(EMMessage message) {
		// The field is overwritten on every call, so later messages replace it.
		chat = null;
		
		 chat = BeanUtils.EMMessage2Chat(message);
		String custom_info = message.getStringAttribute("customInfo", null);
		if(TextUtils.isEmpty(custom_info)){
			
		}
		
		/**   发给自己的私聊消息*/
		if(WaveApplication.getInstance().getUser_2().user_id.equals(chat.chate_to_im_id)){
			
			// A private message to the current user is keyed by the sender's IM id; a missing row
			// is built from the sender's user_info with chat_type "1", and the conversation is
			// then bumped to the top.
			Group group = GroupDao.getInstance().selectGroupByImId(chat.chat_from_im_id);
			
			//如果本地还没有此会话
			if(group == null){
				Group group2 = new Group();
				group2.group_id =chat.chat_from_im_id;
				group2.group_im_id = chat.chat_from_im_id;
				User user = chat.user_info;
				group2.user_id = user.user_id;
				group2.user_nickname = user.user_nickname;
				group2.user_avatar_img = user.user_avatar_img;
				group2.group_logo = user.user_avatar_img;
				group2.group_name = user.user_nickname;
				group2.chat_type = "1";
				GroupDao.getInstance().addGroup(group2);
			}
			//同时将本地数据库 会话置顶
			GroupDao.getInstance().upDataGroupLastMsgTime(chat.chat_from_im_id);
			
		}else{
			// Otherwise the recipient id is a group's IM id.
			String chate_to_im_id = chat.chate_to_im_id;
			Group group = GroupDao.getInstance().selectGroupByImId(chate_to_im_id);
			//如果群对象为NULL 则 更新群数据
			if(group == null){
				//重置此会话未读数量
				EMChatManager.getInstance().getConversation(chate_to_im_id).resetUnreadMsgCount();
				// For an unknown group the unread count is reset, the group is fetched from
				// "groupinfos", and null is returned so no screen or notification sees the
				// message. last_chat is captured because the chat field is overwritten by the next
				// message before the callback runs.
				final Chat last_chat = chat;
				WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "groupinfos", new WaveHttpUtils.NetWorkCallBack() {
				
				@Override
				public void setRequestParams(RequestParams params) {
					params.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
					params.addBodyParameter("im_ids[0]",chate_to_im_id);
				}
				
				@Override
				public void onSuccess(String res) {
					// Errorno 0 is success: the first group_list entry is stored with chat_type
					// "0", bumped, and given this message as its body-less last message.
					if (JsonUtils.getErrorno(res)==0) {
						com.alibaba.fastjson.JSONArray group_list_json =JSON.parseObject(res).getJSONArray("group_list");
						if(group_list_json != null && group_list_json.size()>0){
							Group	group =JSON.parseObject(group_list_json.get(0).toString(), Group.class);
							group.chat_type = "0";
							GroupDao.getInstance().addGroup(group);//存储群数据
							GroupDao.getInstance().upDataGroupLastMsgTime(chate_to_im_id);
							group.last_msg = last_chat;
							group.last_msg.msg_body = null;
							
							GroupDao.getInstance().motifyGroup(group);
						}
					}else{
						// On an error reply or a failed request the server message is shown and
						// the unread count reset again.
						UIUtils.showOnceToast(JsonUtils.getShowMsg(res));
						EMChatManager.getInstance().getConversation(chate_to_im_id).resetUnreadMsgCount();
					}
				}
				
				@Override
				public void onFailure(HttpException exc, String errorMsg) {
					EMChatManager.getInstance().getConversation(chate_to_im_id).resetUnreadMsgCount();
				}
			});
				return null;
			}
			// A known group is only moved to the top; its last message is set by the caller.
			GroupDao.getInstance().upDataGroupLastMsgTime(chate_to_im_id);
			
		}
		
		
		/**
		 * 判断是否为聊天页面 是聊天页面 将消息刷选出来
		 * */
		if(WaveApplication.is_chat){
			// Code 203 carries the chat to the open chat activity only while is_chat is set.
			ChatActivity chatActivity = ChatActivity.getChatActivity();
			if(chatActivity !=null){
				Message msg = Message.obtain();
				msg.what = 203;
				msg.obj = chat;
				chatActivity.handler.sendMessage(msg);
			}
		}
		
		//判断 是否为 首页页面  是 将会话红点提醒处理
		if(WaveApplication.is_home){
			//数据库消息读取
			Message msg = Message.obtain();
			// The home screen gets code 203 with no payload and rereads the database.
			msg.what = 203;
			HomeActivity.getInstance().handler.sendMessage(msg);
		}
		
		//是群聊页面 则更新一个会话数据
		if(WaveApplication.is_group){
			//更新本地 群数据
			Message msg = Message.obtain();
			// The group list is the home fragment at index 1 and receives code 203 with the chat.
			msg.what = 203;
			msg.obj = chat;
			((GroupFragment) HomeActivity.getInstance().getHomeFragment(1)).handler.sendMessage(msg);
		}
		
		//如果不在聊天页面和群聊页面
		if(!(WaveApplication.is_chat || WaveApplication.is_group)){
			
			//如果不是锁定状态
			if(GroupDao.getInstance().getGroupLocked(WaveApplication.getInstance().getUser_2().user_id.equals(chat.chate_to_im_id) ? chat.chat_from_im_id : chat.chate_to_im_id) != 1){
				//如果不是封号状态
				if(!WaveApplication.ban_user){
					// A notification is posted only when neither chat nor group screen is open,
					// the conversation's lock value is not 1 (keyed by sender for private chats,
					// recipient otherwise), and the user is not banned.
					initNotification(chat);
				}
			}
		}
		return chat;
	}
	
	
	/**
	 * 初始化 系统通知
	 * */
	private void initNotification(Chat chat) {
		// Posts a notification with fixed text; the message content is never shown in it.
		NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// 创建一个Notification
		
		int icon = R.drawable.icon_photo_wave;
		CharSequence tickerText = "您收到一条新消息！";
		long when = System.currentTimeMillis();
		// The legacy constructor plus a custom RemoteViews layout sets the icon, ticker and time.
		Notification notification = new Notification(icon, tickerText, when);

		RemoteViews contentView = new RemoteViews(getPackageName(),R.layout.view_notifacation);
		contentView .setImageViewResource(R.id.image, R.drawable.icon_photo_wave);
		//设置通知内的文字
		contentView.setTextViewText(R.id.text, "您收到一条新消息");	
		notification.contentView = contentView;	

		// 设置defaults 为声音与震动
		notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;

		// 设置intent 群聊还是私聊
		Intent notificationIntent = new Intent(WaveApplication.getInstance(), ChatActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Group group;
		// The conversation row is found by the same key rule as the lock check and passed to
		// ChatActivity as the "group" extra with pull_user false.
		if(chat.chate_to_im_id.equals(WaveApplication.getInstance().getUser_2().user_id)){
			 group = GroupDao.getInstance().selectGroupByImId(chat.chat_from_im_id);
		}else{
			 group = GroupDao.getInstance().selectGroupByImId(chat.chate_to_im_id);
		}
		group.pull_user = false;
		notificationIntent.putExtra("group", group);
		// The request code and the notify id are both R.string.app_name, so each new notification
		// replaces the previous one and FLAG_UPDATE_CURRENT swaps in the latest group extra.
		PendingIntent contentIntent = PendingIntent.getActivity(
				WaveApplication.getInstance(), 
				R.string.app_name, 
				notificationIntent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
		// 将Intent赋给Notification
		notification.contentIntent = contentIntent;

		// 同时设置defaults 为DEFAULT_LIGHTS
		notification.defaults |= Notification.DEFAULT_LIGHTS;

		// LED 闪光参数
		notification.ledARGB = Color.GREEN;
		// The LED blinks green, 300 ms on and 1000 ms off. FLAG_SHOW_LIGHTS makes these values
		// take effect, and FLAG_AUTO_CANCEL removes the notification when it is tapped.
		notification.ledOnMS = 300; // 闪光时间，毫秒
		notification.ledOffMS = 1000; // 闪光时间间隔

		// 设定Notification显示的时机，FLAG_AUTO_CANCEL代表自动在点击Notification后取消
		notification.flags |= Notification.FLAG_AUTO_CANCEL|Notification.FLAG_SHOW_LIGHTS;

		// 发送这个Notification
		mNotificationManager.notify(R.string.app_name, notification);
	}

}
