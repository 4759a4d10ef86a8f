/*
 * Tests ConfigManager persistence between two instances on one glopex.home, the resource-bundle
 * lookups through the singleton, and how the application password is stored and checked.
 */
package com.telnorix.iploc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telnorix.iploc.Location;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigManagerTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    /** The settings of one run are read back by the next one from the same data directory. */
    @Test
    public void settingsSurviveRestart() throws Exception {
        // May be null; finally then clears the property instead of setting it.
        String old = System.getProperty("glopex.home");
        System.setProperty("glopex.home", home.getRoot().getPath());
        try {
            // Built on the empty temporary directory, so no location is stored yet.
            ConfigManager cm = new ConfigManager();
            assertEquals(null, cm.getLocation());
            Location paris = new Location();
            paris.setCity("Paris");
            paris.setLatitude(48.85f);
            cm.setLocation(paris);
            cm.setNtpServer("localhost");
            cm.save();

            ConfigManager next = new ConfigManager();
            // The city comes back in upper case: "Paris" is saved and "PARIS" read.
            assertEquals("PARIS", next.getLocation().getCity());
            assertEquals(48.85f, next.getLocation().getLatitude(), 0.001f);
            assertEquals("localhost", next.getNtpServer());
        } finally {
            if (old == null)
                System.clearProperty("glopex.home");
            else
                System.setProperty("glopex.home", old);
        }
    }

    @Test
    public void bundleTexts() {
        ConfigManager cm = ConfigManager.getInstance();
        // A missing key is returned as it stands rather than as null.
        assertEquals("glopex.gui.noSuchKey", cm.getString("glopex.gui.noSuchKey"));
        // a label key also supplies the mnemonic: its first character
        assertEquals(cm.getString("glopex.gui.properties").charAt(0),
                cm.getChar("glopex.gui.properties"));
        assertEquals(1, cm.getString("glopex.gui.fileMnemonic").length());
        // 10:30 on 4 March 2031; only the name and the year are checked, so the result does not
        // hang on how the locale formats dates.
        Calendar when = new GregorianCalendar(2031, Calendar.MARCH, 4, 10, 30);
        String s = cm.messageFormatWithKey("glopex.gui.apptreminder",
                new Object[] { when.getTime(), "Dentist" });
        assertTrue(s, s.indexOf("Dentist") >= 0 && s.indexOf("2031") >= 0);
    }

    @Test
    public void appPassword() {
        ConfigManager cm = ConfigManager.getInstance();
        cm.setAppPassword("s3cret");
        assertTrue(cm.checkAppPassword("s3cret"));
        assertFalse(cm.checkAppPassword("secret"));
        // The password text must not appear anywhere in the stored properties.
        assertFalse(cm.getProperties().toString().indexOf("s3cret") >= 0);
    }
}
