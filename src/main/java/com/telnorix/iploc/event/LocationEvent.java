/*
 * Immutable event holding the Location reference that DispatcherSupport passes to each
 * LocationListener.
 */
package com.telnorix.iploc.event;

import com.telnorix.iploc.Location;

import java.util.EventObject;

public class LocationEvent extends EventObject {
	public final Location location;

	public LocationEvent(Object source, Location location) {
		super(source);
		this.location = location;
	}

}
