/*
 * Immutable error notification carrying a message and the throwable behind it, fired through
 * DispatcherSupport.
 */
package com.telnorix.iploc.event;

import java.util.EventObject;

public class ErrorEvent extends EventObject {
	public final String message;
	public final Throwable error;

	public ErrorEvent(Object source, String message, Throwable error) {
		super(source);
		this.message = message;
		this.error = error;
	}

}
