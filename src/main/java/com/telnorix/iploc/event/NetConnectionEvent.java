/*
 * Immutable event with an int state code; isOnline is true only for CONNECTION_ONLINE, so
 * CONNECTION_OFFLINE and any unknown code read as offline.
 */
package com.telnorix.iploc.event;

import java.util.EventObject;

public class NetConnectionEvent extends EventObject {
	public final static int CONNECTION_ONLINE = 101;
	public final static int CONNECTION_OFFLINE = 102;

	public final int type;

	public NetConnectionEvent(Object source, int type) {
		super(source);
		this.type = type;
	}

	public int getType() {
		return type;
	}
	
	public boolean isOnline() {
		return type == CONNECTION_ONLINE;
	}
}
