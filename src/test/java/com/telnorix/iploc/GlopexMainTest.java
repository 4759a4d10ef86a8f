/*
 * Runs the program from start to end in a child JVM. runProgram starts a class's main with
 * glopex.home set to a temporary folder, reads the merged output on a reader thread and requires
 * exit code 0. In the child, startProgram launches GlopexMain while a daemon thread disposes of
 * showing dialogs. main then prints the menu titles and the toolbar size and clicks the Exit item
 * of the first menu. The parent checks those printed lines and the usage count in the folder's
 * licence file. A second test checks that logging falls back to System.out.
 */
package com.telnorix.iploc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.telnorix.iploc.gui.actions.ExitAction;
import com.telnorix.iploc.license.License;

/**
 * The program started in its own JVM, in a fresh trial, opens its main window with its menu bar
 * and toolbar, and ends through Time > Exit.
 */
public class GlopexMainTest {

    /** The session ended by Exit goes into the licence's usage record. */
    @Test
    public void startsAndExitsThroughTheTimeMenu() throws Exception {
        // The folder is made here rather than in runProgram, so that the licence file the child
        // writes into it can be read afterwards.
        File home = Files.createTempDirectory("glopex-start").toFile();
        String text = runProgram(GlopexMainTest.class, home);
        assertTrue(text, text.contains("menu bar: [Time"));
        assertTrue(text, text.contains("toolbar buttons: "));
        assertTrue(text, text.contains("exit clicked"));
        Properties license = new Properties();
        try (InputStream in = new FileInputStream(new File(home, "glopex.license"))) {
            license.load(in);
        }
        // A fresh folder starts a new trial, and one session ended through Exit, which gives a
        // usage count of "1".
        assertEquals("1", license.getProperty(License.TAG_USAGE_COUNT));
    }

    /** A log file that cannot be opened: log entries go to System.out instead of failing. */
    @Test
    public void logWithoutLogFile() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        // Setting the log file property to a directory, which cannot be opened as a file, forces
        // the fallback to System.out.
        System.setProperty("glopex.log.file", Files.createTempDirectory("glopex-log").toString());
        try {
            System.setOut(new PrintStream(shown, true));
            new ApplicationModel().log("entry of a folder log");
        } finally {
            // Both restores sit in finally, so the next tests in this JVM get the real System.out
            // and no log file property, even if log throws.
            System.setOut(out);
            System.clearProperty("glopex.log.file");
        }
        assertTrue(shown.toString(), shown.toString().contains("entry of a folder log"));
    }

    /** Runs main of the given class in a child JVM with a fresh data directory; its output. */
    public static String runProgram(Class main) throws Exception {
        return runProgram(main, Files.createTempDirectory("glopex-start").toFile());
    }

    static String runProgram(Class main, File home) throws Exception {
        // The child uses this JVM's java executable and classpath and runs main of the given
        // class, so GlopexMainTest.class runs main below.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Dglopex.home=" + home, "-cp", System.getProperty("java.class.path"),
                main.getName()).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        // The pipe is drained while the child runs. Without that, a child printing more than the
        // pipe buffer would block and waitFor would time out. Read errors are ignored, and
        // whatever output has been copied is kept.
        Thread reader = new Thread(() -> {
            try {
                in.transferTo(out);
            } catch (Exception e) {
            }
        });
        reader.start();
        assertTrue("the program did not end", p.waitFor(180, TimeUnit.SECONDS));
        // The bounded join gives the reader time to copy the last bytes after the process has
        // ended.
        reader.join(5000);
        // The child's main calls System.exit(2) if Exit has not ended it within 10 seconds, so a
        // nonzero value here means Exit did not shut the program down. The output is the failure
        // message.
        assertEquals(out.toString(), 0, p.exitValue());
        return out.toString();
    }

    /** In the child JVM: starts the program, closing its first-start dialogs; its frame. */
    public static JFrame startProgram() throws Exception {
        // Every 500 ms, for the child JVM's whole life, this thread disposes of any showing Dialog
        // on the event thread, so first-start dialogs cannot hold up startup. Only an interrupt
        // ends the loop.
        Thread closer = new Thread(() -> {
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
        // As a daemon, the closer does not keep the JVM alive once the program exits.
        closer.setDaemon(true);
        closer.start();
        GlopexMain.main(new String[0]);
        JFrame frame = GlopexMain.getInstance().getFrame();
        // main may return before the frame is on screen, so this polls until it shows.
        while (!frame.isShowing())
            Thread.sleep(200);
        // The fixed pause lets startup finish building the window before it is inspected.
        Thread.sleep(3000);
        return frame;
    }

    /** Runs in the child JVM: checks the menu bar and toolbar, then Time > Exit. */
    public static void main(String[] args) throws Exception {
        JFrame frame = startProgram();
        // invokeAndWait runs the inspection and the click on the event dispatch thread, as Swing
        // requires.
        SwingUtilities.invokeAndWait(() -> {
            // The menu bar is looked up among the content pane's components, and find returns the
            // first JMenuBar in depth-first order.
            JMenuBar bar = (JMenuBar) find(frame.getContentPane(), JMenuBar.class);
            StringBuffer menus = new StringBuffer();
            JMenu time = null;
            for (int i = 0; i < bar.getMenuCount(); i++) {
                menus.append(i == 0 ? "" : ", ").append(bar.getMenu(i).getText());
                // time keeps the first menu, and the parent's "menu bar: [Time" check confirms its
                // title.
                if (time == null)
                    time = bar.getMenu(i);
            }
            System.out.println("menu bar: [" + menus + "]");
            JToolBar tools = (JToolBar) find(frame.getContentPane(), JToolBar.class);
            System.out.println("toolbar buttons: " + tools.getComponentCount());
            // Only items whose Action is an ExitAction are clicked, and the line is printed before
            // the click because the click may end the JVM.
            for (Component c : time.getMenuComponents())
                if (c instanceof JMenuItem && ((JMenuItem) c).getAction() instanceof ExitAction) {
                    System.out.println("exit clicked");
                    ((JMenuItem) c).doClick();
                }
        });
        // If Exit has not ended the JVM after 10 seconds, exit code 2 makes the parent's
        // exit-value check fail.
        Thread.sleep(10000);
        System.exit(2);
    }

    /**
     * Depth-first search that tests each child before looking inside it. Returns the first match,
     * or null when there is none.
     */
    public static Component find(Container c, Class type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                return child;
            if (child instanceof Container) {
                Component found = find((Container) child, type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
