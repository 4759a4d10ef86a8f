package com.telnorix.iploc.event;

import java.util.EventObject;

/**
 * Reports text selected or copied to the clipboard, with the kind of selection as its type.
 */
public class ClipboardSelectionEvent extends EventObject {
	public final int type;
	public final String selection;

	/**
	 * EventObject rejects a null source with IllegalArgumentException. The selection is kept as
	 * given, null included.
	 */
	public ClipboardSelectionEvent(Object source, int type, String selection) {
		super(source);
		this.type = type;
		this.selection = selection;
	}

	public int getType() {
		return type;
	}

	public String getSelection() {
		return selection;
	}
}
