/*
 * Callback that DispatcherSupport calls on registered listeners to deliver each fired ErrorEvent.
 */
package com.telnorix.iploc.event;

import java.util.EventListener;

public interface ErrorListener extends EventListener {
	void handleError(final ErrorEvent evt);
}
