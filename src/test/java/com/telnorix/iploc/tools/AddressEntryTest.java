/*
 * Checks that clone gives the copy its own e-mail list: adding and removing addresses on the copy
 * leaves the original's address unchanged.
 */
package com.telnorix.iploc.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AddressEntryTest {
    /** A copy of an entry keeps its own e-mail list. */
    @Test
    public void cloneHasItsOwnEmails() {
        AddressEntry a = new AddressEntry("Jane Smith", "jane.smith@example.com");
        AddressEntry b = (AddressEntry) a.clone();
        b.addEmail("jane@example.org");
        b.removeEmail("jane.smith@example.com");
        assertEquals("jane.smith@example.com", a.getEmail());
        assertEquals("jane@example.org", b.getEmail());
    }
}
