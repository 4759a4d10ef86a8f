package com.telnorix.mail.icep.util;

/**
 * A mail folder as the inbox retrieve and send tasks see it; InboxRetrieveEvent carries the
 * folder its event is about.
 */
public interface ProxyFolder {
}
