/*
 * Event that carries nothing but its source, fired through DispatcherSupport to
 * PrayersConfigListener callbacks.
 */
package com.telnorix.iploc.event;

import java.util.EventObject;

public class PrayersConfigEvent extends EventObject {
	public PrayersConfigEvent(Object source) {
		super(source);
	}
}
