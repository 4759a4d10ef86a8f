/*
 * Sets the application password in the shared ConfigManager, then checks that LockScreen.accepts
 * takes only an exact, case-sensitive match and rejects both empty and null input.
 */
package com.telnorix.iploc.gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telnorix.iploc.util.ConfigManager;

import org.junit.Test;

public class LockScreenTest {
    @Test
    public void acceptsOnlyTheApplicationPassword() {
        ConfigManager.getInstance().setAppPassword("s3cret");
        assertTrue(LockScreen.accepts("s3cret"));
        assertFalse(LockScreen.accepts("S3cret"));
        assertFalse(LockScreen.accepts(""));
        assertFalse(LockScreen.accepts(null));
    }
}
