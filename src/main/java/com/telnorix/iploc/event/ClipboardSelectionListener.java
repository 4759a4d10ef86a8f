/*
 * Callback that DispatcherSupport invokes on each registered listener when a clipboard selection
 * event is fired.
 */
package com.telnorix.iploc.event;

import java.util.EventListener;

public interface ClipboardSelectionListener extends EventListener {
    void clipboardSelection(final ClipboardSelectionEvent evt);
}
