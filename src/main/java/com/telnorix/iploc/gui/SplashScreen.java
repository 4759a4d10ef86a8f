/*
 * Shows an undecorated window, centred on the screen, holding an image and a progress bar that
 * startup code can drive from any thread. updateProgress and setProgressString queue their Swing
 * changes onto the event thread, while value keeps the last requested or observed bar value for
 * getProgressValue. The window stays until destroy is called.
 */
package com.telnorix.iploc.gui;

import com.telnorix.iploc.util.ConfigManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Displays a splash screen with progress bar.
 * 
 */
public class SplashScreen extends JWindow {
    /**
     * Read once from a default JProgressBar, whose range is 0 to 100.
     */
    private int pbmin;

    private int pbmax;

    /**
     * Written by updateProgress on the caller's thread and by the change listener on the event
     * thread, so it can briefly lead what the bar shows.
     */
    private int value;

    private JProgressBar progressBar;

    private JPanel panel = new JPanel();

    private void addLabel(boolean highlight, String text, String icon) {
        JLabel label = new JLabel(text, SwingConstants.CENTER);
        if (icon != null) {
            label.setIcon(new ImageIcon(getClass().getResource(icon)));
        }

        if (highlight) {
            label.setFont(new Font("Helvetica", Font.BOLD, 16));
            label.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        } else {
            label.setFont(new Font("Arial", Font.PLAIN, 12));
        }
        label.setVerticalTextPosition(SwingConstants.BOTTOM);
        panel.add(label);
    }

    /**
     * Constructs SplashScreen.
     */
    public SplashScreen() {
        panel.setLayout(new BorderLayout());
        panel.add(new JLabel(new ImageIcon(getClass().getResource(
                "/resources/images/glopex_splash.gif")),
                SwingConstants.CENTER), BorderLayout.CENTER);

        progressBar = new JProgressBar();
        // String painting shows the percentage, or the text given to setProgressString.
        progressBar.setStringPainted(true);
        pbmin = progressBar.getMinimum();
        pbmax = progressBar.getMaximum();

        progressBar.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Keeps value in step when the bar changes directly.
                value = progressBar.getValue();
            }
        });
        panel.add(progressBar, BorderLayout.SOUTH);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                destroy();
            }
        });
        panel.setBorder(BorderFactory.createEtchedBorder());
        Container contentPane = getContentPane();
        contentPane.setLayout(new FlowLayout());
        contentPane.add(panel);

        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // pack must come before positioning because the centring uses the packed size; e.g. a
        // 400x300 window on a 1920x1080 screen lands at (760, 390).
        pack();
        this.setLocation(dim.width / 2 - this.getSize().width / 2, dim.height
                / 2 - this.getSize().height / 2);
        this.setVisible(true);
    }

    public int getProgressMin() {
        return pbmin;
    }

    public int getProgressMax() {
        return pbmax;
    }

    public int getProgressValue() {
        return value;
    }

    public void setProgressString(final String value) {
        // The text is only shown in debug mode; otherwise the call does nothing.
        if (ConfigManager.getInstance().isDebug()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    progressBar.setString(value);
                }
            });
        }
    }

    public void updateProgress(final int value) {
        // Stored at once so getProgressValue reflects the request before the queued setValue runs.
        this.value = value;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                progressBar.setValue(value);
            }
        });
    }

    /**
     * Hides the window, then disposes it to release its native resources.
     */
    public void destroy() {
        this.setVisible(false);
        dispose();
    }

}
