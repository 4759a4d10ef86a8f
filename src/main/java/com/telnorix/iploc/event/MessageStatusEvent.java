package com.telnorix.iploc.event;

import java.util.EventObject;

/**
 * Carries a message for the status bar.
 */
public class MessageStatusEvent extends EventObject {
	public final String message;

	/**
	 * A null source throws IllegalArgumentException from EventObject. A null message is kept.
	 */
	public MessageStatusEvent(Object source, String message) {
		super(source);
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
