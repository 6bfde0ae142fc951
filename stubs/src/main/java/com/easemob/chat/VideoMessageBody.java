/*
 * Stand-in for the 2.x chat SDK's com.easemob.chat.VideoMessageBody (the SDK is not served here).
 * Only received messages carry one (built from the relay's message by EMMessage).
 */
package com.easemob.chat;

public class VideoMessageBody extends FileMessageBody {

	String thumbnailUrl;
	String secret;

	VideoMessageBody() {
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getSecret() {
		return secret;
	}
}
