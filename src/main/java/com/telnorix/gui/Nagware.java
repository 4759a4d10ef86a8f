package com.telnorix.gui;

import java.awt.Desktop;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * Reminds the user of a demo licence: every interval, as long as the callback still reports a
 * demo licence, a message is shown over the owner that offers to open the buy page. Once the
 * licence is no longer a demo the reminders stop.
 */
public class Nagware implements ActionListener {
    /** Asked before every reminder. */
    public interface DemoLicenseCallback {
        boolean isDemoLicense();
    }

    private final Frame owner;
    private final String title;
    private final String message;
    private final String url;
    private final DemoLicenseCallback callback;
    private final Timer timer;

    /** Starts the reminders; the first one comes after one interval. */
    public Nagware(Frame owner, String title, String message, String url, long intervalMillis,
            DemoLicenseCallback callback) {
        this.owner = owner;
        this.title = title;
        this.message = message;
        this.url = url;
        this.callback = callback;
        // Not repeating: the next interval starts once the reminder is dismissed, so reminders
        // never pile up while nobody answers.
        timer = new Timer((int) Math.min(intervalMillis, Integer.MAX_VALUE), this);
        timer.setRepeats(false);
        timer.start();
    }

    public void actionPerformed(ActionEvent e) {
        if (!callback.isDemoLicense()) {
            // Returning without a restart ends the reminders for good.
            return;
        }
        Object[] options = { "Buy now", "Later" };
        int choice = JOptionPane.showOptionDialog(owner, message, title,
                JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options,
                options[0]);
        // Only "Buy now" gives 0. "Later" or closing the dialog falls through.
        if (choice == 0) {
            try {
                Desktop.getDesktop().browse(new URI(url));
            } catch (Throwable t) {
                // When no browser can be opened, the address is shown so the user can copy it.
                JOptionPane.showMessageDialog(owner, url, title, JOptionPane.INFORMATION_MESSAGE);
            }
        }
        // This is asked again because the licence may have changed while the dialog was open.
        if (callback.isDemoLicense()) {
            timer.restart();
        }
    }
}
