/*
 * Stand-in for the 2.x chat SDK's com.easemob.exceptions.EaseMobException (the SDK is not served
 * here). Checked: thrown by EMChatManager.sendMessage and by the attribute getters of EMMessage.
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	public EaseMobException(String message) {
		super(message);
	}
}
