/*
 * Checks for and applies incremental patches to the program's main jar. init runs once: it finds
 * the jar named JARNAME beside the running code, reads a remote list of patch names, and keeps
 * those whose number exceeds the last applied patch. upgrade starts an UpgraderThread running
 * doUpgrade and a ProgressUpdater, then shows a modal progress dialog and rethrows any stored
 * exception once the dialog closes. doUpgrade downloads each patch, chains JarDiffPatcher runs
 * into a staged ".new" jar, and registers a shutdown hook whose rename swaps that jar in, keeping
 * the previous one as ".old". The cancel and completed flags and the exception field are shared by
 * the dialog listeners and both threads.
 */
package com.telnorix.iploc.gui;

import com.telnorix.iploc.ApplicationI;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.license.LicenseManager;
import com.telnorix.iploc.util.ConfigManager;
import jnlp.sample.jardiff.JarDiffPatcher;
import com.telnorix.util.IOHelper;
import com.telnorix.util.StringHelper;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class Upgrader {
    /**
     * Label of the pane's only button, read once when the class loads. Pressing it sets the pane's
     * value, which the listener in upgrade treats as a cancel.
     */
    static final Object[] options = { ConfigManager.getInstance().getString(
            "glopex.gui.cancel") };

    public static final String TITLE = "Upgrading " + ApplicationI.APP_NAME + " "
            + ApplicationI.APP_VERSION;

    public static final String DOWNLOAD_URL = "http://updates.example/software/dist/V"
            + ApplicationI.MAJOR_VERSION + "/";

    public static final String PATCH_FILES_URL = DOWNLOAD_URL
            + "PlexGlobePatchFiles.list";
    public static final String JARNAME = "glopex.jar";
    private String[] remoteFiles;
    private File localFile;
    private String[] patches;
    /**
     * cancel is set by the dialog listener or by cancel() and is polled by doUpgrade between
     * steps. completed ends the ProgressUpdater loop and is set by upgraded, cancel, done and
     * failed.
     */
    private boolean cancel, completed;
    private String downloadUrl;
    private String patchUrl;
    private String mainjar;
    private Frame frame;
    private JProgressBar progressBar;
    private JTextField messageL;
    private JCheckBox upgradeCB;
    private String title;
    /**
     * Holds a failure or a cancellation for upgrade to rethrow after the modal dialog returns.
     * UpgraderThread clears it before each run.
     */
    private Exception exception;
    private JOptionPane pane;
    private JDialog dialog;
    private Thread thread;
    private boolean initialized;

    /**
     * Synchronized and guarded by initialized, so the network read and pane setup happen once even
     * though upgrade (on the caller's thread) and doUpgrade (on the worker, through
     * upgradeAvailable) both call it.
     */
    private synchronized void init() throws MalformedURLException, IOException,
            URISyntaxException {
        if (initialized) {
            return;
        }
        this.frame = GlopexMain.getInstance().getFrame();
        title = TITLE;
        downloadUrl = DOWNLOAD_URL;
        patchUrl = PATCH_FILES_URL;
        mainjar = JARNAME;
        // Takes the first file named mainjar in the directory that holds this class's code source.
        // If there is none, the index throws, and upgradeAvailable turns that into false.
        localFile = new File(Upgrader.class.getProtectionDomain()
                .getCodeSource().getLocation().toURI()).getParentFile()
                .listFiles(new JarFilter())[0];
        BufferedReader br = new BufferedReader(new InputStreamReader(new URL(patchUrl)
                .openStream()));
        String line;
        Vector v = new Vector(16);
        // Blank lines and lines starting with '#' are skipped. For lines containing ".jar.patch",
        // only the first token before a space, tab or newline is kept as the patch name.
        while ((line = br.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0) {
                continue;
            }
            if (line.startsWith("#")) {
                continue;
            }
            int pos = line.indexOf(".jar.patch");
            if (pos != -1) {
                v.add(StringHelper.split(line, " \t\n")[0]);
            }
        }
        br.close();

        remoteFiles = new String[v.size()];
        v.copyInto(remoteFiles);
        if (remoteFiles == null)
            return;

        SortedSet s = new TreeSet(String.CASE_INSENSITIVE_ORDER);
        // For example, with a stored last patch of 5, a name ending in ".7" gives 7 and is kept,
        // while one ending in ".5" is dropped.
        int lastPatch = ConfigManager.getInstance().getLastPatch();
        // Get list of JAR patch files newer than the last applied patch
        for (int i = 0; i < remoteFiles.length; i++) {
            if (remoteFiles[i].indexOf(".jar") == -1) {
                continue;
            }

            int pos = remoteFiles[i].lastIndexOf('.');
            // The number is the text after the last dot. A name whose suffix is not an integer
            // makes parseInt throw, which aborts init.
            int version = Integer.parseInt(remoteFiles[i].substring(pos + 1));
            if (version > lastPatch) {
                GlopexMain.getInstance().debug(
                        "Upgrade.getNewPatches added " + remoteFiles[i]);
                s.add(remoteFiles[i]);
            }
        }
        // The set is sorted as strings ignoring case, and that iteration order is the order in
        // which doUpgrade applies the patches.
        patches = new String[s.size()];
        Iterator it = s.iterator();
        int pos = 0;
        while (it.hasNext()) {
            patches[pos++] = (String) it.next();
        }
        progressBar = new JProgressBar(0, 100);
        progressBar.setValue(0);
        progressBar.setStringPainted(true);
        messageL = new JTextField(title, 65);
        upgradeCB = new JCheckBox("Check Upgrade at startup");
        upgradeCB.setSelected(ConfigManager.getInstance().isCheckUpgrade());
        // Each click immediately stores the checkbox state through ConfigManager.
        upgradeCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ConfigManager.getInstance().setCheckUpgrade(
                        upgradeCB.isSelected());
            }
        });
        Object[] array = { messageL, progressBar, upgradeCB };
        pane = new JOptionPane(array, JOptionPane.PLAIN_MESSAGE,
                JOptionPane.YES_NO_OPTION, null, options, options[0]);
        // Set last, so if any earlier step throws, the flag stays false and the next call repeats
        // the whole setup.
        initialized = true;
    }

    /**
     * Check whether upgrade is available
     * 
     * @return true if upgrade is available
     */
    public boolean upgradeAvailable() {
        try {
            // Under JNLP this returns before init, so no network request is made.
            if (LicenseManager.isJnlpEnabled()) {
                // webstart will handle it and no need to get direct-link
                // upgrade
                return false;
            }
            init();
            // True only if at least one listed patch is newer than the stored one. Any exception
            // during init also yields false.
            return (patches != null && patches.length > 0);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Upgrade program
     * 
     * @throws Exception
     */
    public void upgrade() throws Exception {
        init();
        // The worker starts before the dialog exists. upgraded waits until dialog is non-null, so
        // a fast worker still finds the dialog to close.
        thread = new UpgraderThread(this);
        thread.start();
        // Start progress updater
        new ProgressUpdater(this).start();

        // Create the dialog.
        dialog = pane.createDialog(frame, title);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                upgraded();
            }
        });
        pane.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                String prop = e.getPropertyName();

                // Only real value changes from this pane count; the UNINITIALIZED_VALUE check
                // ignores the pane resetting its value.
                if ((e.getSource() == pane)
                        && e.getNewValue() != JOptionPane.UNINITIALIZED_VALUE
                        && (prop.equals(JOptionPane.VALUE_PROPERTY) || prop
                                .equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
                    // user has picked Cancel (the pane has hidden the dialog already)
                    cancel = true;
                    // Stored so upgrade throws it after setVisible returns. The worker sees cancel
                    // at its next check.
                    exception = new java.io.InterruptedIOException("Upgrade cancelled");
                    upgraded();
                }
            }
        });
        dialog.pack();
        Dimension frameSize = frame.getSize();
        // Centred using only the frame's size: an 800x600 frame and a 400x200 dialog put the
        // dialog at (200, 200).
        dialog.setLocation((frameSize.width / 2) - (dialog.getSize().width / 2),
                frameSize.height / 2 - dialog.getSize().height / 2);
        // Modal, so this blocks until destroy hides the dialog.
        dialog.setVisible(true);
        if (this.exception != null) {
            throw exception;
        }
    }

    /** Downloads the new patch files and applies them to the local jar. */
    protected void doUpgrade() {
        try {
            // Runs init through upgradeAvailable. An early return still reaches finally, which
            // marks the run completed so the progress thread stops.
            if (!upgradeAvailable()) {
                return;
            }
            cancel = false;
            this.started();
            // oldLatest is each patch step's input and newLatest its output. The first output is
            // the jar path plus ".new", and later outputs are ".new0", ".new1" and so on. With
            // three patches: jar to .new, .new to .new0, then .new0 to .new1.
            File oldLatest = localFile;
            File newLatest = new File(localFile.getAbsolutePath() + ".new");
            int pos;
            // Advanced after each applied patch, but saved only if the run was not cancelled.
            int lastPatch = ConfigManager.getInstance().getLastPatch();
            for (int i = 0; i < patches.length; i++) {
                if (cancel) {
                    cancel();
                    break;
                }
                downloading(downloadUrl + patches[i], i, patches.length);
                InputStream in = new BufferedInputStream(new URL(downloadUrl
                        + patches[i]).openStream());
                // Each patch is saved in the jar's directory under its base name, replacing any
                // file of that name.
                String fileName = new File(patches[i]).getName();
                File newPatchFile = new File(localFile.getParentFile(),
                        fileName);
                OutputStream out = new BufferedOutputStream(
                        new FileOutputStream(newPatchFile));
                IOHelper.copy(in, out);
                in.close();
                out.close();
                // A second check, so a cancel raised during the download skips patching that file.
                if (cancel) {
                    cancel();
                    break;
                }

                patching(downloadUrl + patches[i], newLatest, i, patches.length);
                GlopexMain.getInstance().debug(
                        "Upgrade.upgrade applying patch -c -o "
                                + newLatest.getAbsolutePath() + " "
                                + oldLatest.getAbsolutePath() + " "
                                + newPatchFile.getAbsolutePath());
                FileOutputStream newJar = new FileOutputStream(newLatest);
                JarDiffPatcher patcher = new JarDiffPatcher();
                patcher.applyPatch(null, oldLatest.getAbsolutePath(),
                        newPatchFile.getAbsolutePath(), newJar);
                newJar.close();
                oldLatest = newLatest;
                newLatest = new File(localFile.getAbsolutePath() + ".new" + i);
                pos = patches[i].lastIndexOf('.');
                lastPatch = Integer.parseInt(patches[i].substring(pos + 1));
            }
            // On cancel, deletes the last completed output (unless it is still the original jar)
            // and the next output path.
            if (cancel) {
                if (!oldLatest.equals(localFile))
                    oldLatest.delete();
                newLatest.delete();
            } else {
                // The final output is renamed to the ".new" name that rename looks for, unless it
                // already has that name (one patch). With three patches, ".new1" replaces ".new".
                newLatest = new File(localFile.getAbsolutePath() + ".new");
                if (!oldLatest.equals(newLatest)) {
                    newLatest.delete();
                    oldLatest.renameTo(newLatest);
                }
                // Lets init on the next run skip the patches applied here.
                ConfigManager.getInstance().setLastPatch(lastPatch);
                // the staged jar is put in place when the program ends, if a restart did not
                Runtime.getRuntime().addShutdownHook(new Thread() {
                    public void run() {
                        rename();
                    }
                });
                GlopexMain.getInstance().debug(
                        "Upgrade.upgrade " + localFile + ":"
                                + localFile.length());
            }
            // Delete temp files
            for (int i = 0; i < patches.length; i++) {
                new File(localFile.getAbsolutePath() + ".new" + i).delete();
            }
        } catch (Exception e) {
            // The failure is logged and stored through failed; finally then calls done, which ends
            // the progress loop.
            GlopexMain.getInstance().log("Upgrade.upgrade failed", e);
            failed(e);
        } finally {
            done();
        }
    }

    /*
     * Rename old jar to backup and current jar to old
     */
    protected void rename() {
        // The paths are built from JARNAME, which matches localFile because init selects the jar
        // by that name.
        File dir = localFile.getParentFile();
        File xbackup = new File(dir, JARNAME + ".old");
        File xcurrent = new File(dir, JARNAME);
        File xstaged = new File(dir, JARNAME + ".new");
        File xbad = new File(dir, JARNAME + ".bad");
        boolean outcome = false;
        // An empty staged file is deleted and nothing is renamed. Otherwise any old backup is
        // removed, the current jar becomes ".old", and the staged jar takes the current name.
        // outcome reflects only that last rename.
        if (xstaged.exists() && xstaged.length() == 0) {
            xstaged.delete();
        } else if (xstaged.exists()) {
            if (xbackup.exists())
                xbackup.delete();
            xcurrent.renameTo(xbackup);
            outcome = xstaged.renameTo(xcurrent);
        }
        // Any exception while reporting the result is ignored, so the shutdown hook still
        // finishes.
        try {
            messageL.setText("Upgraded " + localFile + ":"
                    + localFile.length());
            GlopexMain.getInstance().debug(
                    "Upgraded " + localFile + ":" + localFile.length()
                            + ", renamed " + outcome);
        } catch (Exception e) {
        }
    }

    /**
     * Called by the worker's finally, by the window close box and by the cancel listener, so it
     * can run more than once. It polls every 100 ms until upgrade has created the dialog.
     */
    final void upgraded() {
        completed = true;
        while (dialog == null) {
            try {
                Thread.currentThread().sleep(100);
            } catch (InterruptedException e) {
            }
        }
        if (dialog != null) {
            dialog.pack();
            updateProgress(null, 100);
            // Hiding and disposing are queued on the event thread, since this usually runs on the
            // worker thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    destroy();
                }
            });
        }
    }

    /** Resets ui */
    private void destroy() {
        if (dialog != null) {
            dialog.setVisible(false);
            dialog.dispose();
        }
    }

    /**
     * Runs on the event thread. A null or empty text leaves the bar's current string unchanged.
     */
    private void updateProgress(final String text, final int prog) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (text != null && text.length() > 0)
                    progressBar.setString(text);
                progressBar.setValue(prog);
            }
        });
    }

    private static class UpgraderThread extends Thread {
        private final Upgrader upgrader;

        private UpgraderThread(Upgrader upgrader) {
            this.upgrader = upgrader;
        }

        /**
         * Resets the shared state before each run. finally calls upgraded so the dialog closes
         * whether the upgrade succeeds, fails or is cancelled.
         */
        public void run() {
            try {
                upgrader.exception = null;
                upgrader.completed = false;
                upgrader.doUpgrade();
            } catch (Exception e) {
                e.printStackTrace(System.out);
                upgrader.exception = e;
            } finally {
                upgrader.upgraded();
            }
        }
    }

    private static class ProgressUpdater extends Thread {
        private final Upgrader upgrader;

        private ProgressUpdater(Upgrader upgrader) {
            this.upgrader = upgrader;
        }

        /**
         * Shows a time-based estimate rather than real progress. The bar climbs one step per pass
         * up to 90: 500 ms per step below 50, 1 s up to 59, 5 s up to 69, and 10 s from 70 on.
         * Reaching 50 takes about 25 s. Once completed is set, the bar jumps to 100.
         */
        public void run() {
            int prog = 0;
            int sleepMillis = 500;
            while (!upgrader.completed) {
                try {
                    if (prog < 90)
                        prog++;
                    upgrader.updateProgress("", prog);
                    if (prog < 50) {
                        sleepMillis = 500;
                    } else if (prog < 60) {
                        sleepMillis = 1000;
                    } else if (prog < 70) {
                        sleepMillis = 5000;
                    } else if (prog < 80) {
                        sleepMillis = 10000;
                    }
                    try {
                        Thread.currentThread().sleep(sleepMillis);
                    } catch (InterruptedException e) {
                    }
                } catch (Exception e) {
                }
            }
            upgrader.updateProgress("", 100);
        }
    }

    /** Called when upgrade has started */
    public void started() {
        messageL.setText("Starting to upgrade");
    }

    /** Called when upgrade is cancelled */
    public void cancel() {
        this.cancel = true;
        this.completed = true;
    }

    /** Called when download has completed */
    public void done() {
        this.completed = true;
    }

    /**
     * Called when new file is downloaded
     * 
     * @param file
     * @param currFile
     * @param allFiles
     */
    public void downloading(String file, int currFile, int allFiles) {
        messageL.setText("Downloading " + file);
    }

    /**
     * Called when patching local file with the remote one
     * 
     * @param localFile
     * @param remoteFile
     * @param currFile
     * @param allFiles
     */
    public void patching(String remoteFile, File localFile, int currFile,
            int allFiles) {
        messageL.setText("Applying patch to " + localFile);
    }

    /** Called if there is a failure during the download */
    public void failed(Exception ex) {
        messageL.setText("Failed to upgrade: " + ex);
        exception = ex;
        completed = true;
    }

    /**
     * Accepts only files whose name equals mainjar, which init sets before it uses this filter.
     */
    protected class JarFilter implements FileFilter {
        public boolean accept(File file) {
            return file != null && file.getName().equals(mainjar);
        }
    }
}
