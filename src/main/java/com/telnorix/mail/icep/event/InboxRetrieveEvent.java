/*
 * Carries one progress notification from a mail retrieve or send run: the source object, the
 * folder concerned, an aborter for the running task, a text message, an optional exception and a
 * per-step percentage. The constructor stores these values unchanged and then derives overallPerc
 * from the type code alone, so a listener can place each phase on a single 0 to 100 bar without
 * keeping state of its own. All fields are public and final, so an event cannot change once built.
 */
package com.telnorix.mail.icep.event;

import com.telnorix.mail.icep.util.ProxyFolder;
import com.telnorix.mail.icep.util.TaskAborter;

import java.util.EventObject;

public class InboxRetrieveEvent extends EventObject {
    /**
     * Type codes run from 100 to 118, and the constructor's switch gives each an overall
     * percentage; any other int falls to the default and gets -1.
     */
    public static final int MESSAGE_STATUS = 100;
    public static final int RETRIEVE_STARTED = 101;
    public static final int RETRIEVE_STOPPED = 102;
    public static final int SEND_STARTED = 103;
    public static final int SEND_STOPPED = 104;
    public static final int FETCH_STARTED = 105;
    public static final int FETCH_STOPPED = 106;
    public static final int FILTER_STARTED = 107;
    public static final int FILTER_STOPPED = 108;
    public static final int MBOX_APPEND_STARTED = 109;
    public static final int MBOX_APPEND_STOPPED = 110;
    public static final int MBOX_NOTIFY_STARTED = 111;
    public static final int MBOX_NOTIFY_STOPPED = 112;
    public static final int PURGE_STARTED = 113;
    public static final int PURGE_STOPPED = 114;
    public static final int FOLDER_EXPUNGE_STARTED = 115;
    public static final int FOLDER_EXPUNGE_STOPPED = 116;
    public static final int RETRIEVE_FAILED = 117;
    public static final int SEND_FAILED = 118;

    public final int type;
    public final ProxyFolder folder;
    public final TaskAborter aborter;
    public final String message;
    /**
     * Per-step percentage exactly as passed in; unlike overallPerc it is neither checked nor
     * derived here.
     */
    public final int perc;
    public final Throwable exception;
    /**
     * Set only by the switch in the constructor from type; -1 means the event has no place on the
     * overall bar.
     */
    public final int overallPerc;

    public InboxRetrieveEvent(Object source, ProxyFolder folder, int type,
            TaskAborter aborter, String message, Throwable exception, int perc) {
        super(source);
        this.folder = folder;
        this.type = type;
        this.aborter = aborter;
        this.message = message;
        this.exception = exception;
        this.perc = perc;

        // fixed overall progress percentage for each event type,
        // -1 when the event carries no overall progress
        switch (type) {
        // Phases are not ordered by code value: FILTER_STARTED (107) maps to 10, ahead of
        // FETCH_STARTED (105) at 40, and both failure codes put the bar at 95.
        case MESSAGE_STATUS:
            overallPerc = -1;
            break;
        case RETRIEVE_STARTED:
            overallPerc = 0;
            break;
        case RETRIEVE_STOPPED:
            overallPerc = 100;
            break;
        case SEND_STARTED:
            overallPerc = 0;
            break;
        case SEND_STOPPED:
            overallPerc = 100;
            break;
        case FETCH_STARTED:
            overallPerc = 40;
            break;
        case FETCH_STOPPED:
            overallPerc = 60;
            break;
        case FILTER_STARTED:
            overallPerc = 10;
            break;
        case FILTER_STOPPED:
            overallPerc = 30;
            break;
        case MBOX_APPEND_STARTED:
            overallPerc = 65;
            break;
        case MBOX_APPEND_STOPPED:
            overallPerc = 85;
            break;
        case MBOX_NOTIFY_STARTED:
            overallPerc = 90;
            break;
        case MBOX_NOTIFY_STOPPED:
            overallPerc = 95;
            break;
        case PURGE_STARTED:
            overallPerc = -1;
            break;
        case PURGE_STOPPED:
            overallPerc = -1;
            break;
        // Expunge spans 85 to 90, the same range as MBOX_APPEND_STOPPED (85) up to
        // MBOX_NOTIFY_STARTED (90).
        case FOLDER_EXPUNGE_STARTED:
            overallPerc = 85;
            break;
        case FOLDER_EXPUNGE_STOPPED:
            overallPerc = 90;
            break;
        case RETRIEVE_FAILED:
            overallPerc = 95;
            break;
        case SEND_FAILED:
            overallPerc = 95;
            break;
        default:
            overallPerc = -1;
        }
    }
}
