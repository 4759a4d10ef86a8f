/*
 * Immutable license-check result with two flags, valid and business, delivered to LicenseListener
 * callbacks.
 */
package com.telnorix.iploc.event;

import java.util.EventObject;

public class LicenseEvent extends EventObject {
	public final boolean valid;
	public final boolean business;

	public LicenseEvent(Object source, boolean valid, boolean business) {
		super(source);
		this.valid = valid;
		this.business = business;
	}

}
