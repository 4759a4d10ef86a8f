package com.telnorix.iploc.gui;

import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.util.ConfigManager;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Locks the application: the main window is hidden until the application password is given.
 * Used at start (a few attempts, then exit), after the idle timeout and from Tools > Lock screen
 * (unlimited attempts).
 */
public class LockScreen {
    /**
     * Guarded by the LockScreen class lock; true while a lock is in progress.
     */
    private static boolean locked;

    /**
     * Returns once unlocked (or at once when already locked). Safe from any thread: off the event
     * thread the caller waits until the screen is unlocked.
     * 
     * @param maxAttempts password attempts allowed; -1 means unlimited
     * @param exitOnFailure end the program when the attempts are used up
     */
    public static void lock(final int maxAttempts, final boolean exitOnFailure) {
        // Only the check and set are done under the monitor. The dialogs run outside it, so other
        // callers return at once instead of waiting.
        synchronized (LockScreen.class) {
            if (locked) {
                return;
            }
            locked = true;
        }
        try {
            if (SwingUtilities.isEventDispatchThread()) {
                _lock(maxAttempts, exitOnFailure);
            } else {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        _lock(maxAttempts, exitOnFailure);
                    }
                });
            }
        } catch (Exception ex) {
            DispatcherSupport.getInstance().fireErrorEvent("LockScreen failed", ex);
        } finally {
            // Cleared even after an error, so a later lock can run.
            synchronized (LockScreen.class) {
                locked = false;
            }
        }
    }

    private static void _lock(int maxAttempts, boolean exitOnFailure) {
        JFrame frame = GlopexMain.getInstance().getFrame();
        // Restored only when it was visible before, so a hidden or missing frame stays hidden.
        boolean shown = frame != null && frame.isVisible();
        if (shown) {
            frame.setVisible(false);
        }
        // A cancelled dialog counts as a failed attempt.
        for (int i = 0; maxAttempts < 0 || i < maxAttempts; i++) {
            AppPasswordDialog dlg = new AppPasswordDialog(false);
            dlg.show();
            if (accepts(dlg.getPassword())) {
                if (shown) {
                    frame.setVisible(true);
                }
                return;
            }
            // A null password is a cancel, which gets no error message but still uses an attempt.
            if (dlg.getPassword() != null) {
                JOptionPane.showMessageDialog(frame, ConfigManager.getInstance()
                        .getString("glopex.gui.invalid_password"), ConfigManager
                        .getInstance().getString("glopex.gui.try_again"),
                        JOptionPane.ERROR_MESSAGE);
            }
        }
        if (exitOnFailure) {
            try {
                // If terminate throws anything, the JVM is ended directly so the program still
                // exits.
                GlopexMain.terminate(false);
            } catch (Throwable ex) {
                System.exit(0);
            }
        }
        // Without exit the lock is given up after the attempts, as the caller asked for.
        if (shown) {
            frame.setVisible(true);
        }
    }

    /**
     * True when the given password is the application password; null (cancel) never is.
     */
    static boolean accepts(String password) {
        // Null is checked first, so checkAppPassword never receives null.
        return password != null
                && ConfigManager.getInstance().checkAppPassword(password);
    }
}
