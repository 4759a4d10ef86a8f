/*
 * Callback that DispatcherSupport calls on registered listeners for each fired PrayersConfigEvent.
 */
package com.telnorix.iploc.event;

import java.util.EventListener;

public interface PrayersConfigListener extends EventListener {
	void prayersConfigChanged(final PrayersConfigEvent evt);
}
