/*
 * Callback that DispatcherSupport calls on registered listeners for each fired NetConnectionEvent.
 */
package com.telnorix.iploc.event;

import java.util.EventListener;

public interface NetConnectionListener extends EventListener {
    void connectionChanged(final NetConnectionEvent evt);
}
