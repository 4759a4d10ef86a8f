package com.telnorix.iploc.gui;

import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.license.LicenseManager;

/**
 * The main window's own parts, in a child JVM running the whole program: the status bar on the
 * desktop, the licence text, and the background upgrade check leaving the event thread free.
 */
public class DesktopJobsTest {

    @Test
    public void statusBarLicenceAndBackgroundUpgrade() throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Dglopex.home=" + Files.createTempDirectory("glopex-desktop"), "-cp",
                System.getProperty("java.class.path"), DesktopJobsTest.class.getName())
                .redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p.getInputStream().transferTo(out);
        assertTrue(p.waitFor(120, TimeUnit.SECONDS));
        String text = out.toString();
        assertTrue(text, text.matches("(?s).*status bar shown: (Online|Offline).*"));
        assertTrue(text, text.contains("licence text shown"));
        assertTrue(text, text.contains("event thread free during the upgrade check"));
    }

    /** The child JVM. */
    public static void main(String[] args) throws Exception {
        Thread closer = new Thread(() -> { // the first start's dialogs
            while (true) {
                for (Window w : Window.getWindows())
                    if (w instanceof Dialog && w.isShowing())
                        SwingUtilities.invokeLater(w::dispose);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        closer.setDaemon(true);
        closer.start();
        GlopexMain.main(args);
        JFrame frame = GlopexMain.getInstance().getFrame();
        while (!frame.isShowing())
            Thread.sleep(200);
        Thread.sleep(3000);
        GlopexDesktop desktop = GlopexMain.getInstance().getDesktop();
        SwingUtilities.invokeAndWait(() -> {
            StatusBar bar = ToolsJobsTest.find(frame, StatusBar.class, null);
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
        Thread.sleep(1000);
        long asked = System.currentTimeMillis();
        SwingUtilities.invokeAndWait(() -> {
        });
        if (System.currentTimeMillis() - asked < 1000)
            System.out.println("event thread free during the upgrade check");
        System.exit(0);
    }
}
