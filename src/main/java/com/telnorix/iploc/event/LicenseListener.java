/*
 * Callback that DispatcherSupport calls on registered listeners after a LicenseEvent is fired.
 */
package com.telnorix.iploc.event;

import java.util.EventListener;

public interface LicenseListener extends EventListener {
	void licenseChecked(final LicenseEvent evt);
}
