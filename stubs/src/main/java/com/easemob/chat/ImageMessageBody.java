/*
 * Stand-in for the 2.x chat SDK's com.easemob.chat.ImageMessageBody (the SDK is not served here).
 * Only received messages carry one (built from the relay's message by EMMessage).
 */
package com.easemob.chat;

public class ImageMessageBody extends FileMessageBody {

	ImageMessageBody() {
	}
}
