/*
 * Stand-in for the 2.x chat SDK's com.easemob.chat.EMChatManager (the SDK is not served here).
 * Messages travel through the chat relay of the backend stand-in, at the base URL in the system
 * property "wave.server", as JSON over HTTP (the message form is in EMMessage):
 *   POST /im/login  {"name","password"}  -> {"token"}        (401 for a wrong name or password)
 *   POST /im/send   a message            -> {"ok":true}      (header X-IM-Token)
 *   GET  /im/poll                        -> [message, ...]   (header X-IM-Token; takes the queue)
 *   POST /im/logout                                          (header X-IM-Token)
 * After login a background thread polls the relay; what comes back is stored in the conversation
 * of its peer (CMD messages are not stored) and handed to the registered listeners on the main
 * thread, as EventNewMessage or EventNewCMDMessage. What waited for the user at login (the login
 * answer's "offline") is stored alike and handed over as one EventOfflineMessage with the list.
 * Login callbacks run on the main thread too.
 * sendMessage stores the message in the recipient's conversation and sends it, waiting for the
 * relay's answer (the HTTP call itself runs on a background thread); its status ends SUCCESS, or
 * FAIL with an EaseMobException. Conversations live in memory.
 */
package com.easemob.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class EMChatManager {

	private static final EMChatManager INSTANCE = new EMChatManager();
	private static final String PREFS = "easemob_standin";
	private static final int TIMEOUT = 15 * 1000;
	private static final long POLL_INTERVAL = 300;

	private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
	private final List<EMEventListener> listeners = new ArrayList<EMEventListener>();
	private final List<EMNotifierEvent> pending = new ArrayList<EMNotifierEvent>();
	private final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "EMChatManager-send");
			t.setDaemon(true);
			return t;
		}
	});

	private volatile String currentUser;
	private volatile String token;

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public void login(final String username, final String password, final EMCallBack callBack) {
		Thread t = new Thread("EMChatManager-login") {
			@Override
			public void run() {
				try {
					JSONObject request = new JSONObject();
					request.put("name", username);
					request.put("password", password);
					JSONObject answer = new JSONObject(http("POST", "/im/login", null, request.toString()));
					final List<EMMessage> offline = new ArrayList<EMMessage>();
					JSONArray waiting = answer.optJSONArray("offline");
					for (int i = 0; waiting != null && i < waiting.length(); i++) {
						offline.add(EMMessage.fromJson(waiting.getJSONObject(i)));
					}
					startSession(username, answer.getString("token"));
					if (!offline.isEmpty()) {
						onMain(new Runnable() {
							@Override
							public void run() {
								receiveOffline(offline);
							}
						});
					}
					saveLogin(username, password);
				} catch (final Exception e) {
					if (callBack != null) {
						onMain(new Runnable() {
							@Override
							public void run() {
								callBack.onError(-1, String.valueOf(e.getMessage()));
							}
						});
					}
					return;
				}
				if (callBack != null) {
					onMain(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess();
						}
					});
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public void logout(final EMCallBack callBack) {
		final String oldToken = token;
		token = null;
		currentUser = null;
		saveLogin(null, null);
		sender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (oldToken != null) {
						http("POST", "/im/logout", oldToken, "{}");
					}
				} catch (IOException e) {
				}
				if (callBack != null) {
					onMain(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess();
						}
					});
				}
			}
		});
	}

	public void sendMessage(final EMMessage message) throws EaseMobException {
		final String sessionToken = token;
		if (sessionToken == null) {
			throw new EaseMobException("not logged in");
		}
		if (message.getTo() == null) {
			throw new EaseMobException("no recipient");
		}
		if (message.getFrom() == null) {
			message.setFrom(currentUser);
		}
		message.status = EMMessage.Status.INPROGRESS;
		getConversation(message.getTo()).store(message, false);
		// The HTTP call runs on the sender thread (never on the caller's, which may be the main
		// thread); the caller waits for it.
		Future<String> sent = sender.submit(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return http("POST", "/im/send", sessionToken, message.toJson().toString());
			}
		});
		try {
			sent.get();
			message.status = EMMessage.Status.SUCCESS;
		} catch (Exception e) {
			message.status = EMMessage.Status.FAIL;
			throw new EaseMobException("send failed: " + e.getMessage());
		}
	}

	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation();
			conversations.put(username, conversation);
		}
		return conversation;
	}

	public synchronized List<String> getConversationsUnread() {
		List<String> ids = new ArrayList<String>();
		for (Map.Entry<String, EMConversation> e : conversations.entrySet()) {
			if (e.getValue().getUnreadMsgCount() > 0) {
				ids.add(e.getKey());
			}
		}
		return ids;
	}

	public void importMessage(EMMessage message, boolean unread) {
		getConversation(peerOf(message)).store(message, unread);
	}

	public void saveMessage(EMMessage message, boolean addToConversation) {
		getConversation(peerOf(message)).store(message, !isSent(message));
	}

	public synchronized boolean deleteAllConversation() {
		conversations.clear();
		return true;
	}

	public void registerEventListener(EMEventListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
		flushEvents();
	}

	public void unregisterEventListener(EMEventListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/** Forgets the session, conversations, listeners and held events: for tests, where one JVM runs one app after another. */
	void reset() {
		token = null;
		currentUser = null;
		synchronized (this) {
			conversations.clear();
		}
		synchronized (listeners) {
			listeners.clear();
			pending.clear();
		}
	}

	String getCurrentUser() {
		return currentUser;
	}

	/** Sign-in again at start with the last successful login, if there was one. */
	void autoLogin() {
		Context context = EMChat.getInstance().getContext();
		if (context == null || token != null) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String name = sp.getString("name", null);
		String password = sp.getString("password", null);
		if (name != null && password != null) {
			login(name, password, null);
		}
	}

	/** Hands the held events to the listeners on the main thread, once the app is ready for them. */
	void flushEvents() {
		onMain(new Runnable() {
			@Override
			public void run() {
				List<EMNotifierEvent> events;
				List<EMEventListener> targets;
				synchronized (listeners) {
					if (!EMChat.getInstance().isAppInited() || listeners.isEmpty() || pending.isEmpty()) {
						return;
					}
					events = new ArrayList<EMNotifierEvent>(pending);
					pending.clear();
					targets = new ArrayList<EMEventListener>(listeners);
				}
				for (EMNotifierEvent event : events) {
					for (EMEventListener listener : targets) {
						listener.onEvent(event);
					}
				}
			}
		});
	}

	private synchronized void startSession(String username, String sessionToken) {
		if (!username.equals(currentUser)) {
			conversations.clear();
		}
		currentUser = username;
		token = sessionToken;
		Thread poller = new Thread("EMChatManager-poll") {
			@Override
			public void run() {
				poll(sessionToken);
			}
		};
		poller.setDaemon(true);
		poller.start();
	}

	/** Runs while the session of this token lasts. */
	private void poll(String sessionToken) {
		while (sessionToken.equals(token)) {
			try {
				JSONArray array = new JSONArray(http("GET", "/im/poll", sessionToken, null));
				final List<EMMessage> received = new ArrayList<EMMessage>();
				for (int i = 0; i < array.length(); i++) {
					received.add(EMMessage.fromJson(array.getJSONObject(i)));
				}
				if (!received.isEmpty()) {
					onMain(new Runnable() {
						@Override
						public void run() {
							receive(received);
						}
					});
				}
			} catch (Exception e) {
			}
			try {
				Thread.sleep(POLL_INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void receive(List<EMMessage> received) {
		synchronized (listeners) {
			for (EMMessage message : received) {
				if (message.getType() == EMMessage.Type.CMD) {
					pending.add(new EMNotifierEvent(EMNotifierEvent.Event.EventNewCMDMessage, message));
				} else {
					getConversation(peerOf(message)).store(message, true);
					pending.add(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message));
				}
			}
		}
		flushEvents();
	}

	private void receiveOffline(List<EMMessage> offline) {
		synchronized (listeners) {
			for (EMMessage message : offline) {
				if (message.getType() != EMMessage.Type.CMD) {
					getConversation(peerOf(message)).store(message, true);
				}
			}
			pending.add(new EMNotifierEvent(EMNotifierEvent.Event.EventOfflineMessage, offline));
		}
		flushEvents();
	}

	private boolean isSent(EMMessage message) {
		return message.getFrom() != null && message.getFrom().equals(currentUser);
	}

	/** The conversation a message belongs to: the group for group chat, else the other user. */
	private String peerOf(EMMessage message) {
		if (isSent(message) || message.getChatType() == EMMessage.ChatType.GroupChat) {
			return message.getTo();
		}
		return message.getFrom();
	}

	private void saveLogin(String name, String password) {
		Context context = EMChat.getInstance().getContext();
		if (context == null) {
			return;
		}
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("name", name).putString("password", password).apply();
	}

	private static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static String http(String method, String path, String sessionToken, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("wave.server") + path).openConnection();
		try {
			conn.setRequestMethod(method);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (sessionToken != null) {
				conn.setRequestProperty("X-IM-Token", sessionToken);
			}
			if (body != null) {
				byte[] bytes = body.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(bytes);
				out.close();
			}
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					answer.write(buf, 0, n);
				}
				in.close();
			}
			if (code != 200) {
				throw new IOException("chat relay " + path + ": HTTP " + code + " " + answer.toString("UTF-8"));
			}
			return answer.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
