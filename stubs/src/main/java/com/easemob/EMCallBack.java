/*
 * Stand-in for the 2.x chat SDK's com.easemob.EMCallBack (the SDK is not served here).
 * The result of EMChatManager.login; the stand-in calls it on the main thread.
 */
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
