/*
 * Stand-in for the 2.x chat SDK's com.easemob.EMNotifierEvent (the SDK is not served here).
 * One incoming message: getData() is the EMMessage (a List<EMMessage> for EventOfflineMessage).
 */
package com.easemob;

public class EMNotifierEvent {

	public enum Event {
		EventNewMessage, EventNewCMDMessage, EventOfflineMessage
	}

	private final Event event;
	private final Object data;

	public EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	public Object getData() {
		return data;
	}
}
