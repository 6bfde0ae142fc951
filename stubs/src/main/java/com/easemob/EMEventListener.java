/*
 * Stand-in for the 2.x chat SDK's com.easemob.EMEventListener (the SDK is not served here).
 * Registered with EMChatManager.registerEventListener; called on the main thread.
 */
package com.easemob;

public interface EMEventListener {

	void onEvent(EMNotifierEvent event);
}
