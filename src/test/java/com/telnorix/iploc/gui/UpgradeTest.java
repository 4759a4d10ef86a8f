package com.telnorix.iploc.gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.util.ConfigManager;

import stubs.WebStandIn;

/**
 * Tools > Upgrade on a copy of the program's jar (never the build's own): the patch from the
 * update server (web stand-in) is applied and staged, and put in place when the program ends,
 * also in a folder whose name has spaces; Cancel stops it; a failed download is reported. Each
 * case runs in a child JVM whose glopex.jar is the copy.
 */
public class UpgradeTest {

    /**
     * Runs this class's main in a child JVM on a fresh copy of the jar, in a new folder whose name
     * starts with folder; returns the folder and output.
     */
    static String[] run(String mode, String folder) throws Exception {
        // The compiled main classes are found through Upgrader's code source; this folder is
        // zipped into the copy so the child never loads from it.
        Path classes = Path.of(Upgrader.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File dir = Files.createTempDirectory(folder).toFile();
        File jar = new File(dir, Upgrader.JARNAME);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar));
                Stream<Path> files = Files.walk(classes)) {
            // Casting the stream to Iterable lets Files.copy throw its checked IOException out of
            // an ordinary loop.
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                out.putNextEntry(new ZipEntry(classes.relativize(p).toString()));
                Files.copy(p, out);
            }
        }
        // The copy goes first and the classes folder is taken out of the class path, so Upgrader
        // in the child is loaded from the copy.
        String cp = jar + File.pathSeparator
                + System.getProperty("java.class.path").replace(classes.toString(), "");
        // A new data directory for each child, so every case starts with last patch 0.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Dglopex.home=" + Files.createTempDirectory("glopex-upgrade-home"),
                "-Dstubs.glopex.jar=" + jar, "-cp", cp, UpgradeTest.class.getName(), mode)
                .redirectErrorStream(true).start();
        // All output is read before waiting: transferTo returns only when the child closes its
        // output, and a child blocked on a full pipe would never end.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p.getInputStream().transferTo(out);
        // waitFor gives false if the child is still running after 60 seconds.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        return new String[] { dir.getPath(), out.toString() };
    }

    /**
     * A jar counts as patched when it holds the patch's entry.
     */
    static boolean patched(File jar) throws Exception {
        try (ZipFile zip = new ZipFile(jar)) {
            return zip.getEntry("glopex-patch.1.txt") != null;
        }
    }

    @Test
    public void thePatchIsAppliedAndPutInPlaceWhenTheProgramEnds() throws Exception {
        String[] r = run("apply", "glopex-upgrade");
        File dir = new File(r[0]);
        assertTrue(r[1], r[1].contains("last patch 1"));
        assertTrue(patched(new File(dir, "glopex.jar")));
        // The replaced jar is kept as glopex.jar.old without the patch, and the staged .new file
        // is gone once the program has ended.
        assertFalse(patched(new File(dir, "glopex.jar.old")));
        assertFalse(new File(dir, "glopex.jar.new").exists());
    }

    @Test
    public void thePatchIsAppliedInAFolderWhoseNameHasSpaces() throws Exception {
        // The trailing space survives because createTempDirectory adds its random part after the
        // prefix.
        String[] r = run("apply", "glopex upgrade ");
        assertTrue(r[1], r[1].contains("last patch 1"));
        assertTrue(patched(new File(r[0], "glopex.jar")));
    }

    @Test
    public void cancelStopsTheUpgrade() throws Exception {
        String[] r = run("cancel", "glopex-upgrade");
        File dir = new File(r[0]);
        assertTrue(r[1], r[1].contains("upgrade threw java.io.InterruptedIOException"));
        assertTrue(r[1], r[1].contains("last patch 0"));
        assertFalse(new File(dir, "glopex.jar.new").exists());
        assertFalse(patched(new File(dir, "glopex.jar")));
    }

    @Test
    public void aFailedDownloadIsReported() throws Exception {
        String[] r = run("fail", "glopex-upgrade");
        assertTrue(r[1], r[1].contains("upgrade threw java.net."));
        assertTrue(r[1], r[1].contains("last patch 0"));
    }

    /** The child JVM. */
    public static void main(String[] args) throws Exception {
        // Compares where Upgrader was loaded from with the copy named by the parent.
        if (!new File(Upgrader.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .equals(new File(System.getProperty("stubs.glopex.jar"))))
            throw new IllegalStateException("not running from the copy"); // never patch the build's jar
        WebStandIn web = WebStandIn.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(web.getPort()));
        Upgrader upgrader = new Upgrader();
        if (args[0].equals("apply")) {
            upgrader.doUpgrade(); // then "No" to the restart: the program ends later
        } else {
            Field frame = GlopexMain.class.getDeclaredField("frame");
            frame.setAccessible(true);
            frame.set(GlopexMain.getInstance(), new JFrame());
            upgrader.upgradeAvailable(); // reads the patch list
            Runnable upgrade = () -> {
                try {
                    upgrader.upgrade();
                    System.out.println("upgrade returned");
                } catch (Exception e) {
                    System.out.println("upgrade threw " + e);
                }
            };
            if (args[0].equals("fail")) { // no server answers the patch download
                // The port is bound and freed at once, so nothing listens on it and the download
                // cannot connect.
                ServerSocket none = new ServerSocket(0);
                none.close();
                System.setProperty("http.proxyPort", String.valueOf(none.getLocalPort()));
                SwingUtilities.invokeAndWait(upgrade); // on the event thread, as the menu runs it
                System.out.println("last patch " + ConfigManager.getInstance().getLastPatch());
                System.exit(0);
            }
            // the patch download is held at a gate until Cancel is clicked
            ServerSocket gate = new ServerSocket(0);
            System.setProperty("http.proxyPort", String.valueOf(gate.getLocalPort()));
            new Thread(upgrade).start();
            Socket held = gate.accept();
            String cancel = ConfigManager.getInstance().getString("glopex.gui.cancel");
            // Polls every 100 ms until a showing window has a button with the Cancel text, then
            // clicks it on the event thread.
            for (JButton b = null; b == null; Thread.sleep(100))
                for (Window w : Window.getWindows())
                    if (w.isShowing() && (b = ToolsJobsTest.find(w, JButton.class, cancel)) != null) {
                        SwingUtilities.invokeAndWait(b::doClick);
                        break;
                    }
            Socket webSocket = new Socket("127.0.0.1", web.getPort());
            pipe(held.getInputStream(), webSocket.getOutputStream());
            pipe(webSocket.getInputStream(), held.getOutputStream());
            // Waits on the upgrader's own worker thread, read by reflection, so the last patch is
            // printed only after it ends.
            Field thread = Upgrader.class.getDeclaredField("thread");
            thread.setAccessible(true);
            ((Thread) thread.get(upgrader)).join();
        }
        // The parent looks for this line in the output.
        System.out.println("last patch " + ConfigManager.getInstance().getLastPatch());
        System.exit(0);
    }

    /**
     * Copies one direction of a socket pair. Daemon threads never keep the JVM alive, and errors
     * are dropped because they come when a socket closes.
     */
    static void pipe(InputStream in, OutputStream out) {
        Thread t = new Thread(() -> {
            try {
                in.transferTo(out);
            } catch (Exception e) {
            }
        });
        t.setDaemon(true);
        t.start();
    }
}
