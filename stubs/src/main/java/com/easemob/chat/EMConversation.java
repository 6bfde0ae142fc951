/*
 * Stand-in for the 2.x chat SDK's com.easemob.chat.EMConversation (the SDK is not served here).
 * The messages exchanged with one peer (a user, or a group for group chat), in the order they
 * were stored, kept in memory for the life of the process, with an unread count. A message id is
 * stored once. The type follows the chat type of the last message stored.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	public enum EMConversationType {
		Chat, GroupChat, ChatRoom
	}

	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private EMConversationType type = EMConversationType.Chat;
	private int unread;

	/** Stores the message unless its id is already there; counts it unread when asked to. */
	synchronized void store(EMMessage message, boolean unreadMessage) {
		for (EMMessage m : messages) {
			if (m.getMsgId() != null && m.getMsgId().equals(message.getMsgId())) {
				return;
			}
		}
		messages.add(message);
		type = message.getChatType() == EMMessage.ChatType.GroupChat
				? EMConversationType.GroupChat : EMConversationType.Chat;
		if (unreadMessage) {
			unread++;
		}
	}

	public synchronized EMConversationType getType() {
		return type;
	}

	public synchronized EMMessage getMessage(int position) {
		if (position < 0 || position >= messages.size()) {
			return null;
		}
		return messages.get(position);
	}

	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public void addMessage(EMMessage message) {
		store(message, false);
	}

	public synchronized void removeMessage(String msgId) {
		for (int i = 0; i < messages.size(); i++) {
			if (messages.get(i).getMsgId() != null && messages.get(i).getMsgId().equals(msgId)) {
				messages.remove(i);
				return;
			}
		}
	}

	public synchronized void resetUnreadMsgCount() {
		unread = 0;
	}

	public void markAllMessagesAsRead() {
		resetUnreadMsgCount();
	}

	public synchronized int getUnreadMsgCount() {
		return unread;
	}
}
