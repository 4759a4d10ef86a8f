/*
 * Callback that DispatcherSupport calls on registered listeners for each fired MessageStatusEvent.
 */
package com.telnorix.iploc.event;

import java.util.EventListener;

public interface MessageStatusListener extends EventListener {
    void messageStatus(final MessageStatusEvent evt);
}
