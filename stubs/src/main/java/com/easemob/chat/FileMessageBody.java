/*
 * Stand-in for the 2.x chat SDK's com.easemob.chat.FileMessageBody (the SDK is not served here):
 * the file getters shared by image, voice and video bodies. The stand-in never downloads a file:
 * the local path is what the sender's message carried.
 */
package com.easemob.chat;

public abstract class FileMessageBody extends MessageBody {

	String localUrl;
	String remoteUrl;

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}
}
