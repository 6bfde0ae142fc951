/*
 * Stand-in for the 2.x chat SDK's com.easemob.chat.EMMessage (the SDK is not served here).
 * A chat message: type, chat type, body, sender, recipient, id, time, status and string
 * attributes. toJson/fromJson give the form it travels in through the backend's chat relay:
 * {"msg_id","from","to","chat_type":"Chat|GroupChat","type":"TXT|IMAGE|...","time",
 *  "body":{"message"|"action"|"local_url","remote_url","thumbnail_url","secret","length"},
 *  "attributes":{name: string}}.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {

	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, CMD
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE
	}

	public Status status = Status.CREATE;

	private Type type;
	private ChatType chatType = ChatType.Chat;
	private MessageBody body;
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	private String from;
	private String to;
	private String msgId;
	private long msgTime;

	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage();
		message.type = type;
		message.from = EMChatManager.getInstance().getCurrentUser();
		message.msgId = UUID.randomUUID().toString();
		message.msgTime = System.currentTimeMillis();
		return message;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public MessageBody getBody() {
		return body;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public String getStringAttribute(String key) throws EaseMobException {
		String value = attributes.get(key);
		if (value == null) {
			throw new EaseMobException("attribute " + key + " not found");
		}
		return value;
	}

	public String getStringAttribute(String key, String defaultValue) {
		String value = attributes.get(key);
		return value == null ? defaultValue : value;
	}

	/**
	 * Attributes are kept only as strings here, since setAttribute takes only a String, so the int
	 * is parsed from the stored text after trimming; the SDK's setAttribute also takes int,
	 * boolean and JSON values and keeps their types.
	 */
	public int getIntAttribute(String key) throws EaseMobException {
		try {
			return Integer.parseInt(getStringAttribute(key).trim());
		} catch (NumberFormatException e) {
			throw new EaseMobException("attribute " + key + " is not an int");
		}
	}

	public JSONArray getJSONArrayAttribute(String key) throws EaseMobException {
		try {
			return new JSONArray(getStringAttribute(key));
		} catch (JSONException e) {
			throw new EaseMobException("attribute " + key + " is not a JSON array");
		}
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("msg_id", msgId);
		json.put("from", from);
		json.put("to", to);
		json.put("chat_type", chatType.name());
		json.put("type", type.name());
		json.put("time", msgTime);
		JSONObject b = new JSONObject();
		if (body instanceof TextMessageBody) {
			b.put("message", ((TextMessageBody) body).getMessage());
		} else if (body instanceof EMCmdMessageBody) {
			b.put("action", ((EMCmdMessageBody) body).action);
		} else if (body instanceof FileMessageBody) {
			FileMessageBody file = (FileMessageBody) body;
			b.put("local_url", file.localUrl);
			b.put("remote_url", file.remoteUrl);
			if (body instanceof VoiceMessageBody) {
				b.put("length", ((VoiceMessageBody) body).length);
			} else if (body instanceof VideoMessageBody) {
				b.put("thumbnail_url", ((VideoMessageBody) body).thumbnailUrl);
				b.put("secret", ((VideoMessageBody) body).secret);
			}
		}
		json.put("body", b);
		json.put("attributes", new JSONObject(attributes));
		return json;
	}

	static EMMessage fromJson(JSONObject json) throws JSONException {
		EMMessage message = new EMMessage();
		message.msgId = json.getString("msg_id");
		message.from = json.optString("from", null);
		message.to = json.optString("to", null);
		message.chatType = ChatType.valueOf(json.optString("chat_type", "Chat"));
		message.type = Type.valueOf(json.getString("type"));
		message.msgTime = json.optLong("time", System.currentTimeMillis());
		message.status = Status.SUCCESS;
		JSONObject b = json.optJSONObject("body");
		if (b == null) {
			b = new JSONObject();
		}
		// A LOCATION message gets no body here, and toJson writes an empty body for it, so its
		// place does not travel, unlike the SDK, whose location messages carry an address,
		// latitude and longitude.
		switch (message.type) {
		case TXT:
			message.body = new TextMessageBody(b.optString("message", ""));
			break;
		case CMD:
			message.body = new EMCmdMessageBody(b.optString("action", ""));
			break;
		case IMAGE:
			message.body = new ImageMessageBody();
			break;
		case VOICE:
			VoiceMessageBody voice = new VoiceMessageBody();
			voice.length = b.optInt("length");
			message.body = voice;
			break;
		case VIDEO:
			VideoMessageBody video = new VideoMessageBody();
			video.thumbnailUrl = b.optString("thumbnail_url", null);
			video.secret = b.optString("secret", null);
			message.body = video;
			break;
		default:
			break;
		}
		if (message.body instanceof FileMessageBody) {
			((FileMessageBody) message.body).localUrl = b.optString("local_url", null);
			((FileMessageBody) message.body).remoteUrl = b.optString("remote_url", null);
		}
		JSONObject attrs = json.optJSONObject("attributes");
		if (attrs != null) {
			Iterator<String> keys = attrs.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				message.attributes.put(key, attrs.get(key).toString());
			}
		}
		return message;
	}
}
