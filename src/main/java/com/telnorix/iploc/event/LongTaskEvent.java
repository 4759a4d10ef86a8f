/*
 * Immutable event pairing a LongTaskManager task entry with a type code; START and END are the
 * defined codes, though the constructor accepts any int.
 */
package com.telnorix.iploc.event;

import com.telnorix.iploc.util.LongTaskManager;

import java.util.EventObject;

public class LongTaskEvent extends EventObject {
	public final static int START = 101;
	public final static int END = 102;

	public final int type;
	public final LongTaskManager.TaskEntry entry;

	public LongTaskEvent(Object source, int type,
			LongTaskManager.TaskEntry entry) {
		super(source);
		this.type = type;
		this.entry = entry;
	}
}
