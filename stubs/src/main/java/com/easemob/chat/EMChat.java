/*
 * Stand-in for the 2.x chat SDK's com.easemob.chat.EMChat (the SDK is not served here).
 * init keeps the context; with auto-login on, it signs in again with the chat name and password
 * of the last successful login (kept in the stand-in's own SharedPreferences until logout).
 * Incoming messages are handed to the listeners only once setAppInited has been called; until
 * then EMChatManager holds them.
 */
package com.easemob.chat;

import android.content.Context;

public class EMChat {

	private static final EMChat INSTANCE = new EMChat();

	private Context context;
	private boolean autoLogin;
	private volatile boolean appInited;

	public static EMChat getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context;
		if (autoLogin) {
			EMChatManager.getInstance().autoLogin();
		}
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public void setDebugMode(boolean debugMode) {
	}

	public void setAppInited() {
		appInited = true;
		EMChatManager.getInstance().flushEvents();
	}

	Context getContext() {
		return context;
	}

	boolean isAppInited() {
		return appInited;
	}
}
