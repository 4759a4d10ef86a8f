package com.telnorix.mail.icep.util;

/**
 * Handle of a running mail task (retrieve or send) that lets the user stop it; InboxRetrieveEvent
 * and BulkMailer carry it along.
 */
public interface TaskAborter {
}
