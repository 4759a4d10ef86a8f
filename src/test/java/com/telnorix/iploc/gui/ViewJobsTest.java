/*
 * Exercises the View menu's look-and-feel and theme items on the Swing event thread, checking both
 * what UIManager has in force and what ConfigManager stores. UIManager and the ConfigManager
 * singleton are shared by every test in the JVM, so each test saves the look and feel, and where
 * it changes them the glopex.home property and stored theme, then puts them back in finally. The
 * theme test builds a second ConfigManager on the same data directory to play the part of a
 * restart.
 */
package com.telnorix.iploc.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telnorix.gui.themes.RubyTheme;
import com.telnorix.iploc.util.ConfigManager;

import java.beans.PropertyChangeListener;
import java.nio.file.Files;

import javax.swing.JMenuItem;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.Test;

/** The View menu: look and feel, and a theme kept across a restart. */
public class ViewJobsTest {
    /**
     * Class name written back into the stored settings after a test, so later tests start out from
     * Metal.
     */
    static final String METAL = "javax.swing.plaf.metal.MetalLookAndFeel";

    /**
     * Matches the exact item text and fails the test with an AssertionError rather than returning
     * null, so a renamed label shows up as a missing item instead of a NullPointerException.
     */
    static JMenuItem item(javax.swing.JMenu menu, String text) {
        for (int i = 0; i < menu.getItemCount(); i++)
            if (text.equals(menu.getItem(i).getText()))
                return menu.getItem(i);
        throw new AssertionError("no item " + text);
    }

    /** Job 19: View > Look and Feel > Motif swaps and stores the look and feel. */
    @Test
    public void lookAndFeel() throws Exception {
        ConfigManager cm = ConfigManager.getInstance();
        LookAndFeel before = UIManager.getLookAndFeel();
        try {
            GlopexMenu.ViewMenu view = new GlopexMenu.ViewMenu();
            javax.swing.JMenu lnf = (javax.swing.JMenu) view.getItem(0);
            // invokeAndWait makes the click's action finish on the event thread before the asserts
            // read UIManager.
            SwingUtilities.invokeAndWait(item(lnf, "Motif")::doClick);
            assertEquals("com.sun.java.swing.plaf.motif.MotifLookAndFeel",
                    UIManager.getLookAndFeel().getClass().getName());
            assertEquals("com.sun.java.swing.plaf.motif.MotifLookAndFeel", cm.getLnf());
            // After the switch to Motif, the first item of the View menu's second submenu must be
            // disabled.
            assertTrue(!((javax.swing.JMenu) view.getItem(1)).getItem(0).isEnabled());
        } finally {
            // The stored setting goes back to Metal, not to whatever was stored before the test.
            cm.setLnf(METAL);
            UIManager.setLookAndFeel(before);
        }
    }

    /** The look and feel is applied once, with no theme items as with several. */
    @Test
    public void lookAndFeelAppliedOnce() throws Exception {
        LookAndFeel before = UIManager.getLookAndFeel();
        // A one-element array, because a lambda cannot assign to a captured local but can change
        // an array slot.
        final int[] applied = new int[1];
        // Only "lookAndFeel" property events add 1; any other UIManager change adds 0.
        PropertyChangeListener count = e -> applied[0] += "lookAndFeel".equals(e.getPropertyName()) ? 1 : 0;
        UIManager.addPropertyChangeListener(count);
        try {
            // items takes 0 and then 2 (the next step, 4, ends the loop), so the update is tried
            // with an empty themes menu and with two items.
            for (int items = 0; items < 3; items += 2) {
                final javax.swing.JMenu themes = new javax.swing.JMenu();
                for (int i = 0; i < items; i++)
                    themes.add(new JMenuItem());
                applied[0] = 0;
                SwingUtilities.invokeAndWait(() -> new LnFUpdater(themes)
                        .update("com.sun.java.swing.plaf.motif.MotifLookAndFeel"));
                // Exactly one look-and-feel change per update, whatever the number of theme items.
                assertEquals(items + " theme items", 1, applied[0]);
            }
        } finally {
            // The listener is removed before the restore, so putting the old look and feel back is
            // not counted and the listener does not outlive the test.
            UIManager.removePropertyChangeListener(count);
            UIManager.setLookAndFeel(before);
        }
    }

    /** Job 20: a theme picked under Metal is applied, and a restart brings it back. */
    @Test
    public void themeKeptAcrossRestart() throws Exception {
        // May be null; finally then clears the property instead of setting it.
        String home = System.getProperty("glopex.home");
        ConfigManager cm = ConfigManager.getInstance();
        String theme = cm.getTheme();
        LookAndFeel before = UIManager.getLookAndFeel();
        try {
            // An empty directory, so the save and the reload below see only what this test writes.
            System.setProperty("glopex.home", Files.createTempDirectory("glopex-view").toString());
            cm.setLnf(METAL);
            GlopexMenu.ViewMenu.ThemesMenu menu = new GlopexMenu.ViewMenu.ThemesMenu();
            Thread.sleep(500); // the saved theme is applied at start on the event thread
            SwingUtilities.invokeAndWait(item(menu, "Ruby")::doClick);
            // Ruby counts as applied when the desktop background equals the colour RubyTheme
            // supplies.
            assertEquals(new RubyTheme().getDesktopColor(), UIManager.getColor("Desktop.background"));
            cm.save();

            // An anonymous subclass builds a second instance apart from the singleton, reading the
            // saved settings as the next run would.
            ConfigManager next = new ConfigManager() {
            };
            // The stored theme is the class name of the Ruby menu item class.
            assertEquals(GlopexMenu.ViewMenu.ThemesMenu.RubyThemeMenu.class.getName(),
                    next.getTheme());
            // A newly built themes menu must mark Ruby as selected from the stored value.
            assertTrue(item(new GlopexMenu.ViewMenu.ThemesMenu(), "Ruby").isSelected());
            // Gives the start-up theme application of the new menu time to run before finally
            // resets the theme.
            Thread.sleep(500);
        } finally {
            cm.setTheme(theme);
            if (home == null)
                System.clearProperty("glopex.home");
            else
                System.setProperty("glopex.home", home);
            // MetalLookAndFeel's current theme is static, so Ocean is put back before the look and
            // feel, or later Metal UIs would keep Ruby.
            MetalLookAndFeel.setCurrentTheme(new javax.swing.plaf.metal.OceanTheme());
            UIManager.setLookAndFeel(before);
        }
    }
}
