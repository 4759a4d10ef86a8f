package com.telnorix.iploc.gui;

import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.GlopexMainTest;
import com.telnorix.iploc.license.LicenseManager;

/**
 * The main window's own parts, in a child JVM running the whole program: the status bar on the
 * desktop, the licence text, and the background upgrade check leaving the event thread free.
 */
public class DesktopJobsTest {

    @Test
    public void statusBarLicenceAndBackgroundUpgrade() throws Exception {
        // The asserts below match lines that main printed in the child JVM.
        String text = GlopexMainTest.runProgram(DesktopJobsTest.class);
        assertTrue(text, text.matches("(?s).*status bar shown: (Online|Offline).*"));
        assertTrue(text, text.contains("licence text shown"));
        assertTrue(text, text.contains("event thread free during the upgrade check"));
    }

    /** The child JVM. */
    public static void main(String[] args) throws Exception {
        JFrame frame = GlopexMainTest.startProgram();
        GlopexDesktop desktop = GlopexMain.getInstance().getDesktop();
        SwingUtilities.invokeAndWait(() -> {
            StatusBar bar = ToolsJobsTest.find(frame, StatusBar.class, null);
            // The bar counts as shown only when it is showing and lies wholly inside its parent's
            // area.
            if (bar != null && bar.isShowing()
                    && new Rectangle(bar.getParent().getSize()).contains(bar.getBounds()))
                System.out.println("status bar shown: " + ToolsJobsTest.text(bar).trim());
            desktop.createLicenseFrame();
            if (ToolsJobsTest.text(frame).contains("Glopex 5.2.6 - Software Licence Agreement"))
                System.out.println("licence text shown");
        });
        LicenseManager.getInstance().update("", "", "Ann Lee", "ann@example.com", "", "", "", "",
                "", "", "", "vm"); // registered: the background check may run
        new Thread(() -> desktop.upgrade(false)).start();
        // Gives the background thread time to start the check before the event thread is probed.
        Thread.sleep(1000);
        long asked = System.currentTimeMillis();
        // This empty task returns within a second only if the upgrade check is not holding the
        // event thread.
        SwingUtilities.invokeAndWait(() -> {
        });
        if (System.currentTimeMillis() - asked < 1000)
            System.out.println("event thread free during the upgrade check");
        // The program's frames would otherwise keep the child JVM running.
        System.exit(0);
    }
}
