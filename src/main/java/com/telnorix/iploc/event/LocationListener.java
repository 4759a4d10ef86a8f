/*
 * Callback that DispatcherSupport calls on registered listeners with each fired LocationEvent.
 */
package com.telnorix.iploc.event;

import java.util.EventListener;

public interface LocationListener extends EventListener {
	void locationChanged(final LocationEvent evt);
}
