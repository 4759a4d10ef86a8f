package com.telnorix.iploc.gui;

import com.telnorix.iploc.util.ConfigManager;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * Debug toolbar gauge of the Java heap in use against the heap the JVM has taken, refreshed every
 * second. A click runs the garbage collector.
 */
public class MemoryBar extends JProgressBar {
    /**
     * 1048576 bytes.
     */
    private static final long MB = 1024 * 1024;

    public MemoryBar() {
        setStringPainted(true);
        setMaximumSize(new Dimension(160, 24));
        setPreferredSize(new Dimension(160, 24));
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                System.gc();
                update();
            }
        });
        // A Swing Timer fires on the event thread, so update() may touch the component.
        new Timer(1000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                update();
            }
        }).start();
        update();
    }

    private void update() {
        Runtime rt = Runtime.getRuntime();
        long total = rt.totalMemory();
        // Heap in use within what the JVM has reserved, not within its maximum.
        long used = total - rt.freeMemory();
        // Kilobytes keep the values inside int range.
        setMaximum((int) (total / 1024));
        setValue((int) (used / 1024));
        // Tooltip arguments in MB, in the order used, total and max.
        String text = ConfigManager.getInstance().messageFormatWithKey(
                "glopex.gui.memory", new Object[] { new Long(used / MB),
                        new Long(total / MB), new Long(rt.maxMemory() / MB) });
        setString(used / MB + " / " + total / MB + " MB"); // the whole text is too wide
        setToolTipText(text);
    }
}
