/*
 * Stand-in for the 2.x chat SDK's command message body com.easemob.chat.EMCmdMessageBody (the SDK
 * is not served here). Carries the action name; the app's commands travel in the attributes.
 */
package com.easemob.chat;

public class EMCmdMessageBody extends MessageBody {

	final String action;

	public EMCmdMessageBody(String action) {
		this.action = action;
	}
}
