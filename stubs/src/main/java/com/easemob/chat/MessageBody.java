/*
 * Stand-in for the 2.x chat SDK's com.easemob.chat.MessageBody (the SDK is not served here).
 * The body of an EMMessage. Serializable, since the app's Chat bean holds one; the subclasses
 * expose their data through getters, which is what fastjson writes.
 */
package com.easemob.chat;

import java.io.Serializable;

public abstract class MessageBody implements Serializable {
}
