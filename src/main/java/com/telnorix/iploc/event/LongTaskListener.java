/*
 * Callback that DispatcherSupport calls on registered listeners for each fired LongTaskEvent.
 */
package com.telnorix.iploc.event;

import java.util.EventListener;

public interface LongTaskListener extends EventListener {
    void longTask(LongTaskEvent evt);
}
